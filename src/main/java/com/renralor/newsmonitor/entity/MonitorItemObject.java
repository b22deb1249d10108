/*
 * Serializable entry with PreID, ID and Name bound from JSON plus an unannotated upperID.
 */
package com.renralor.newsmonitor.entity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MonitorItemObject implements Serializable{
	private static final long serialVersionUID = 1L;
	@JsonProperty("PreID")
    private String PreID;
	@JsonProperty("ID")
	private String ID;
	@JsonProperty("Name")
	private String Name;
	/**
	 * With no JsonProperty, Jackson fills upperID only from a key spelled upperID; otherwise it
	 * stays null until setUpperID is called.
	 */
	private String upperID;
	public String getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getPreID() {
		return PreID;
	}
	public String getUpperID() {
		return upperID;
	}
	public void setID(String iD) {
		this.ID = iD;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public void setPreID(String preID) {
		this.PreID = preID;
	}
	public void setUpperID(String upperID) {
		this.upperID = upperID;
	}
	@Override
	public String toString() {
		return "MonitorItemObject [PreID=" + PreID + ", ID=" + ID + ", Name="
				+ Name + ", upperID=" + upperID + "]";
	}
}
