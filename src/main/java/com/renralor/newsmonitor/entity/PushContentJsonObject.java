/*
 * Holds one public int type, accessed directly; it defaults to 0.
 */
package com.renralor.newsmonitor.entity;

public class PushContentJsonObject {
	
	  public int type;
}
