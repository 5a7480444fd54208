package com.quanovio.plugin.enums;

/**
 * 多应用请求方式
 */
public enum MultiRequestType {

	/**
	 * put方式
	 */
	put,
	/**
	 * modify方式
	 */
	modify,
	/**
	 * delete方式
	 */
	delete;

	private String type;
}
