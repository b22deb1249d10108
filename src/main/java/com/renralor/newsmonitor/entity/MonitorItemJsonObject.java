/*
 * Response wrapper whose "Items" array maps to MonitorContentsObject entries, each with its own
 * nested item list.
 */
package com.renralor.newsmonitor.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class MonitorItemJsonObject {
	@JsonProperty("Items")
	private ArrayList<MonitorContentsObject> Items;
	public ArrayList<MonitorContentsObject> getItems() {
		return Items;
	}
	public void setItems(ArrayList<MonitorContentsObject> items) {
		this.Items = items;
	}
	@Override
	public String toString() {
		return "MonitorItemJsonObject [Items=" + Items + "]";
	}
}
