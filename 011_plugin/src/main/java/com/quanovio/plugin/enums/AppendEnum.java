/*
 * Each constant carries a fixed lowercase code string, returned by getCode.
 */
package com.quanovio.plugin.enums;

public enum AppendEnum {

	TOKEN("token"),
	TYPE("type"),
	APPKEY("appkey");

	private final String code;

	public String getCode() {
		return code;
	}

	AppendEnum(String code) {
		this.code = code;
	}
}
