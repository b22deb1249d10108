/*
 * Serializable news entry bound by Jackson, the element type of AllNewsJsonObject's Items and
 * DailyItemObject's item list. Each field maps to the capitalized JSON key of its own name and
 * holds a string, including Count, IsCautionary, FavoriteNews and PostTime, so callers parse or
 * compare these themselves.
 */
package com.renralor.newsmonitor.entity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewsObject implements Serializable{
	/**
	 * A fixed UID lets serialized instances be read back after rebuilds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	@JsonProperty("MonitorID")
    private String MonitorID;
	/**
	 * NewsID is the one field that AllNewsObject does not have.
	 */
	@JsonProperty("NewsID")
    private String NewsID;
	@JsonProperty("Title")
	private String Title;
	@JsonProperty("Sources")
	private String Sources;
	
	/**
	 * Field order here does not affect JSON binding, which goes by key name.
	 */
	@JsonProperty("Count")
	private String Count;
	@JsonProperty("Url")
	private String Url;
	@JsonProperty("Summary")
	private String Summary;
	@JsonProperty("Spider")
	private String Spider;
	@JsonProperty("OriginalSource")
	private String OriginalSource;
	@JsonProperty("IsCautionary")
	private String IsCautionary;
	/**
	 * PostTime stays a raw string; no date parsing or format check happens here, so a malformed
	 * time reaches callers unchanged.
	 */
	@JsonProperty("PostTime")
	private String PostTime;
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
	public String getNewsID() {
		return NewsID;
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
	/**
	 * The parameter is named ID but it sets NewsID; there is no separate ID field.
	 */
	public void setNewsID(String ID) {
		this.NewsID = ID;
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
		return "NewsObject [MonitorID=" + MonitorID + ", NewsID="
				+ NewsID + ", Title=" + Title + ", Sources=" + Sources
				+ ", Count=" + Count + ", Url=" + Url + ", Summary="
				+ Summary + ", Spider=" + Spider + ", OriginalSource="
				+ OriginalSource + ", IsCautionary=" + IsCautionary
				+ ", PostTime=" + PostTime + ", FavoriteNews="
				+ FavoriteNews + "]";
	}
}
