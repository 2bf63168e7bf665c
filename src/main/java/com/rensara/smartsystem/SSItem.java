/*
 * Holds one parsed list entry. ParseSSListXML writes the package-private fields directly, and
 * other code reads them only through the getters. Each field starts as "", and the parser never
 * stores null.
 */
package com.rensara.smartsystem;

public class SSItem {
	String id = "";
	String name = "";
	String desc = "";
	String picName = "";
	String picUrl = "";
	String jumpType = "";
	String url = "";
	String tjUrl = "";
	String type = "";
	String marketName = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPicName() {
		return picName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getUrl() {
		return url;
	}

	public String getTjUrl() {
		return tjUrl;
	}

	public String getType() {
		return type;
	}

	public String getMarketName() {
		return marketName;
	}
}
