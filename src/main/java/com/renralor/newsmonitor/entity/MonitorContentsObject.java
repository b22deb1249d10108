/*
 * Serializable record with a folder ID and name, description, ID, result count and a nested Item
 * list of MonitorItemObject, all bound by Jackson from capitalized keys and all scalars kept as
 * strings.
 */
package com.renralor.newsmonitor.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class MonitorContentsObject implements Serializable{
	private static final long serialVersionUID = 1L;
	@JsonProperty("FolderID")
    private String FolderID ;
	@JsonProperty("FolderName")
	private String FolderName;
	@JsonProperty("Description")
	private String Description;
	/**
	 * ID is a separate field from FolderID; neither is checked for presence or format.
	 */
	@JsonProperty("ID")
	private String ID;
	/**
	 * ResultCount is a string; parse it before any arithmetic.
	 */
	@JsonProperty("ResultCount")
	private String ResultCount;
	/**
	 * Deserialized together with this object; each nested MonitorItemObject gets PreID, ID and
	 * Name, but its upperID stays null unless the JSON has an upperID key or code sets it.
	 */
	@JsonProperty("Item")
	private ArrayList<MonitorItemObject> Item;
	
	public String getDescription() {
		return Description;
	}
	public String getFolderID() {
		return FolderID;
	}
	public String getFolderName() {
		return FolderName;
	}
	public String getID() {
		return ID;
	}
	public ArrayList<MonitorItemObject> getItem() {
		return Item;
	}
	public String getResultCount() {
		return ResultCount;
	}
	public void setDescription(String description) {
		this.Description = description;
	}
	public void setFolderID(String folderID) {
		this.FolderID = folderID;
	}
	public void setFolderName(String folderName) {
		this.FolderName = folderName;
	}
	public void setID(String iD) {
		this.ID = iD;
	}
	public void setItem(ArrayList<MonitorItemObject> item) {
		this.Item = item;
	}
	public void setResultCount(String resultCount) {
		this.ResultCount = resultCount;
	}
	@Override
	public String toString() {
		return "MonitorContentsObject [FolderID=" + FolderID
				+ ", FolderName=" + FolderName + ", Description="
				+ Description + ", ID=" + ID + ", ResultCount="
				+ ResultCount + ", Item=" + Item + "]";
	}
}
