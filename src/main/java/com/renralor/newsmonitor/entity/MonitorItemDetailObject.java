/*
 * Jackson-bound settings of one monitor item: name, ID, folder ID, four keyword strings, an
 * Intitle value and an Alert value, all strings. Unlike most entities here it does not implement
 * Serializable, so it cannot go through Java serialization as it stands.
 */
package com.renralor.newsmonitor.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class MonitorItemDetailObject {
	
	@JsonProperty("Name")
	private String Name;
	@JsonProperty("ID")
	private String ID;
	/**
	 * Uses the same FolderID key as MonitorContentsObject.
	 */
	@JsonProperty("FolderID")
	private String FolderID;
	/**
	 * Note the lowercase k in Allkeywords and the other keyword keys: Jackson matches keys
	 * case-sensitively as written here, so a change on either side stops the field binding.
	 */
	@JsonProperty("Allkeywords")
	private String Allkeywords;
	@JsonProperty("Anykeywords")
	private String Anykeywords;
	@JsonProperty("Withoutkeywords")
	private String Withoutkeywords;
	@JsonProperty("Negativekeywords")
	private String Negativekeywords;
	/**
	 * Intitle and Alert are strings, not booleans; their encoding comes from the JSON unchanged.
	 */
	@JsonProperty("Intitle")
	private String Intitle;
	@JsonProperty("Alert")
	private String Alert;
	
	public String getAlert() {
		return Alert;
	}
	public String getAllkeywords() {
		return Allkeywords;
	}
	public String getAnykeywords() {
		return Anykeywords;
	}
	public String getFolderID() {
		return FolderID;
	}
	public String getID() {
		return ID;
	}
	public String getIntitle() {
		return Intitle;
	}
	public String getName() {
		return Name;
	}
	public String getNegativekeywords() {
		return Negativekeywords;
	}
	public String getWithoutkeywords() {
		return Withoutkeywords;
	}
	public void setAlert(String alert) {
		Alert = alert;
	}
	public void setAllkeywords(String allkeywords) {
		Allkeywords = allkeywords;
	}
	public void setAnykeywords(String anykeywords) {
		Anykeywords = anykeywords;
	}
	public void setFolderID(String folderID) {
		FolderID = folderID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setIntitle(String intitle) {
		Intitle = intitle;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setNegativekeywords(String negativekeywords) {
		Negativekeywords = negativekeywords;
	}
	public void setWithoutkeywords(String withoutkeywords) {
		Withoutkeywords = withoutkeywords;
	}
	@Override
	public String toString() {
		return "MonitorItemDetailObject [Name=" + Name + ", ID=" + ID
				+ ", FolderID=" + FolderID + ", Allkeywords=" + Allkeywords
				+ ", Anykeywords=" + Anykeywords + ", Withoutkeywords="
				+ Withoutkeywords + ", Negativekeywords=" + Negativekeywords
				+ ", Intitle=" + Intitle + ", Alert=" + Alert + "]";
	}
}
