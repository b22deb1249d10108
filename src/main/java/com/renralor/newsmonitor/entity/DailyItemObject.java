/*
 * Serializable group of NewsObject entries with a description and result count. Jackson fills
 * Description and ResultCount from capitalized keys, while item, upperid and uppername have no
 * annotation and bind only from keys spelled exactly that way, or are set in code.
 */
package com.renralor.newsmonitor.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class DailyItemObject implements Serializable{
	private static final long serialVersionUID = 1L;
    @JsonProperty("Description")
	private String Description;
    @JsonProperty("ResultCount")
	private String ResultCount;
    /**
     * Stays null when no matching key is present and no setter is called; callers iterating it
     * should check.
     */
    private ArrayList<NewsObject> item;
    private String upperid;
    private String uppername;
	public String getDescription() {
		return Description;
	}
	public ArrayList<NewsObject> getItem() {
		return item;
	}
	public String getResultCount() {
		return ResultCount;
	}
	public String getUpperid() {
		return upperid;
	}
	public String getUppername() {
		return uppername;
	}
	public void setDescription(String description) {
		this.Description = description;
	}
	public void setItem(ArrayList<NewsObject> item) {
		this.item = item;
	}
	public void setResultCount(String resultCount) {
		this.ResultCount = resultCount;
	}
	public void setUpperid(String upperid) {
		this.upperid = upperid;
	}
	public void setUppername(String uppername) {
		this.uppername = uppername;
	}
	@Override
	public String toString() {
		return "DailyItemObject [Description=" + Description
				+ ", ResultCount=" + ResultCount + ", upperid=" + upperid
				+ ", uppername=" + uppername + ", item=" + item + "]";
	}
}
