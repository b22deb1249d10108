/*
 * Jackson-bound wrapper whose JSON "Items" array maps to a list of NewsObject entries; it adds no
 * logic beyond access and toString.
 */
package com.renralor.newsmonitor.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class AllNewsJsonObject {
	@JsonProperty("Items")
    private ArrayList<NewsObject> Items;
	public ArrayList<NewsObject> getItems() {
		return Items;
	}
	public void setItems(ArrayList<NewsObject> items) {
		this.Items = items;
	}
	@Override
	public String toString() {
		return "AllNewsJsonObject [Items=" + Items + "]";
	}
}
