/*
 * Shared string constants for the security layer: a prefix, a not-logged-in marker, wildcard path
 * patterns and a general token.
 */
package com.quanovio.plugin.uuid.security.constants;

public interface SercurityConstants {

	static final String PREFIX = "URL_";
	static String UNLOGIN = "unLogin";
	//注册接口
	static final String SIGNUO = "/**/users/signup/**";

	//通用的token，应对直接调用api情景
	static final String GENERAL_TOKEN = "123";

	//静态页面路径
	static final String HTML = "**.html";

}
