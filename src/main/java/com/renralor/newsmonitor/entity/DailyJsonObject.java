/*
 * Top-level response holding a list of DailyItemObject groups under "Items" plus a NegativeCount
 * string, both bound by Jackson.
 */
package com.renralor.newsmonitor.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class DailyJsonObject {
	@JsonProperty("Items")
    private ArrayList<DailyItemObject> Items;
	
	/**
	 * Kept as a string, like MyApplication's negativeCount, so it can be passed there without
	 * conversion.
	 */
	@JsonProperty("NegativeCount")
	private String NegativeCount;
	
	public ArrayList<DailyItemObject> getItems() {
		return Items;
	}
	
	public void setItems(ArrayList<DailyItemObject> items) {
		this.Items = items;
	}
	
	public String getNegativeCount() {
		return NegativeCount;
	}

	public void setNegativeCount(String negativeCount) {
		NegativeCount = negativeCount;
	}
	
	@Override
	public String toString() {
		return "DailyJsonObject [items=" + Items
				+ ", NegativeCount=" + NegativeCount
				+ "]";
	}

}
