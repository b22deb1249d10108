/*
 * Jackson-bound article body with Title, PostMsg, Content and Image strings, plus plain getters,
 * setters and toString.
 */
package com.renralor.newsmonitor.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class PaperNewsJsonObject {
	
	@JsonProperty("Title")
	private String Title;
	@JsonProperty("PostMsg")
	private String PostMsg;
	@JsonProperty("Content")
	private String Content;
	@JsonProperty("Image")
	private String Image;
	public String getContent() {
		return Content;
	}
	public String getImage() {
		return Image;
	}
	public String getPostMsg() {
		return PostMsg;
	}
	public String getTitle() {
		return Title;
	}
	public void setContent(String content) {
		this.Content = content;
	}
	public void setImage(String image) {
		this.Image = image;
	}
	public void setPostMsg(String postMsg) {
		this.PostMsg = postMsg;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	/**
	 * toString prints Content and Image in full, so logging an instance can produce very long
	 * lines.
	 */
	@Override
	public String toString() {
		return "PaperNewsJsonObject [Title=" + Title + ", PostMsg="
				+ PostMsg + ", Content=" + Content + ", Image=" + Image + "]";
	}
	
}
