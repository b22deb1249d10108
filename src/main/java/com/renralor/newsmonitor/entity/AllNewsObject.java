/*
 * Serializable record of one news entry, bound by Jackson: each field maps to the capitalized JSON
 * key of the same name. Every field is a String, counts and flags included, so callers must parse
 * or compare them themselves. It has the same fields as NewsObject except NewsID.
 */
package com.renralor.newsmonitor.entity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class AllNewsObject implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds while the
	 * fields stay compatible; changing it makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The annotation on the private field lets Jackson bind it by the exact capitalized key.
	 */
	@JsonProperty("MonitorID")
    private String MonitorID;
	@JsonProperty("Title")
	private String Title;
	@JsonProperty("Sources")
	private String Sources;
	@JsonProperty("Url")
	private String Url;
	@JsonProperty("Summary")
	private String Summary;
	/**
	 * Count arrives as a string; arithmetic needs parsing and handling of null or non-numeric
	 * values.
	 */
	@JsonProperty("Count")
	private String Count;
	@JsonProperty("Spider")
	private String Spider;
	@JsonProperty("OriginalSource")
	private String OriginalSource;
	@JsonProperty("PostTime")
	private String PostTime;
	/**
	 * IsCautionary and FavoriteNews are strings, not booleans, so their encoding is whatever the
	 * JSON carries; compare them as strings.
	 */
	@JsonProperty("IsCautionary")
	private String IsCautionary;
	@JsonProperty("FavoriteNews")
	private String FavoriteNews;
	public String getCount() {
		return Count;
	}
	public String getFavoriteNews() {
		return FavoriteNews;
	}
	public String getIsCautionary() {
		return IsCautionary;
	}
	public String getMonitorID() {
		return MonitorID;
	}
	public String getOriginalSource() {
		return OriginalSource;
	}
	public String getPostTime() {
		return PostTime;
	}
	public String getSources() {
		return Sources;
	}
	public String getSpider() {
		return Spider;
	}
	public String getSummary() {
		return Summary;
	}
	public String getTitle() {
		return Title;
	}
	public String getUrl() {
		return Url;
	}
	public void setCount(String count) {
		this.Count = count;
	}
	public void setFavoriteNews(String favoriteNews) {
		this.FavoriteNews = favoriteNews;
	}
	public void setIsCautionary(String isCautionary) {
		this.IsCautionary = isCautionary;
	}
	public void setMonitorID(String monitorID) {
		this.MonitorID = monitorID;
	}
	public void setOriginalSource(String originalSource) {
		this.OriginalSource = originalSource;
	}
	public void setPostTime(String postTime) {
		this.PostTime = postTime;
	}
	public void setSources(String sources) {
		this.Sources = sources;
	}
	public void setSpider(String spider) {
		this.Spider = spider;
	}
	public void setSummary(String summary) {
		this.Summary = summary;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	public void setUrl(String url) {
		this.Url = url;
	}
	@Override
	public String toString() {
		return "AllNewsJsonObject [MonitorID=" + MonitorID + ", Title="
				+ Title + ", Sources=" + Sources + ", Url=" + Url
				+ ", Summary=" + Summary + ", Count=" + Count + ", Spider="
				+ Spider + ", OriginalSource=" + OriginalSource + ", PostTime="
				+ PostTime + ", IsCautionary=" + IsCautionary
				+ ", FavoriteNews=" + FavoriteNews + "]";
	}
}
