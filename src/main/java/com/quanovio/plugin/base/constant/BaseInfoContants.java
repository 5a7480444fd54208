/*
 * Shared strings: the key for the common request object and the value passed to query data scope
 * across all regions.
 */
package com.quanovio.plugin.base.constant;

public class BaseInfoContants {

	/**
	 * 公共Bo的key
	 */
	public static final String REQ_INFO = "reqInfo";


	/**
	 * 查询数据权限时的参数 当查询全国-全省-全市时传此参数
	 */
	public static final String COUNTRY_PROVINCE ="-1";



}
