/*
 * Wraps a list of MonitorContentsObject; with no JsonProperty, Jackson binds it from the lowercase
 * key items.
 */
package com.renralor.newsmonitor.entity;

import java.util.ArrayList;

public class MonitorContentsJsonObject {
	private ArrayList<MonitorContentsObject> items;

	public ArrayList<MonitorContentsObject> getItems() {
		return items;
	}

	public void setItems(ArrayList<MonitorContentsObject> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "MonitorContentsJsonObject [items=" + items + "]";
	}
}
