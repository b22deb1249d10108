/*
 * Jackson-bound holder of the Message, UserName and Email strings.
 */
package com.renralor.newsmonitor.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginJsonObject {

	/**
	 * Fields start as empty strings, so a key missing from the JSON yields "" rather than null,
	 * unless the JSON sends an explicit null.
	 */
	@JsonProperty("Message")
	String Message = "";
	@JsonProperty("UserName")
	String UserName = "";
	@JsonProperty("Email")
	String Email = "";	
	
	public String getEmail() {
		return Email;
	}
	
	public String getMessage() {
		return Message;
	}
	
	public String getUserName() {
		return UserName;
	}
	
	public void setEmail(String email) {
		Email = email;
	}
	
	public void setMessage(String message) {
		Message = message;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	@Override
	public String toString() {
		return "LoginJsonObject [Message=" + Message + ", UserName=" + UserName + ", Email=" + Email + "]";
	}
}
