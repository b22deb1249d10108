/*
 * Holds one server reply decoded by Jackson: the JsonProperty annotations bind the capitalized
 * JSON keys Message, MonitorID and FolderID to the fields. toString prints all three values.
 */
package com.renralor.newsmonitor.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 返回数据的封装类
 */
public class ResultJsonObject {
	
	/**
	 * Jackson binds the key named in the annotation, so renaming the field does not change which
	 * JSON key fills it.
	 */
	@JsonProperty("Message")
	private String Message;
	
	@JsonProperty("MonitorID")
	private String MonitorID;
	
	@JsonProperty("FolderID")
	private String FolderID;
	
	public String getFolderID() {
		return FolderID;
	}
	public String getMessage() {
		return Message;
	}
	public String getMonitorID() {
		return MonitorID;
	}
	public void setFolderID(String folderID) {
		FolderID = folderID;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public void setMonitorID(String monitorID) {
		MonitorID = monitorID;
	}

	@Override
	public String toString() {
		return "ResultJsonObject [Message=" + Message + ", MonitorID="
				+ MonitorID + ", FolderID=" + FolderID + "]";
	}
}
