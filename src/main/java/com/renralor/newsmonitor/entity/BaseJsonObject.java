/*
 * Empty class with no fields or methods; it defines no behavior.
 */
package com.renralor.newsmonitor.entity;

public class BaseJsonObject {	

}
