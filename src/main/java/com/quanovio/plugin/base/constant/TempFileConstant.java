/*
 * Configuration key names for a file server connection (host, user, password, port, timeout in
 * milliseconds), upload paths, ESB FTP transfers and OSS storage settings. It also holds a temp
 * directory path and a fixed commodity value.
 */
package com.quanovio.plugin.base.constant;

import java.io.File;

public class TempFileConstant {
	// common
	// 主机IP/地址
	public static final String FILE_HOST = "FILE_HOST";
	// 服务器登录名
	public static final String FILE_USER = "FILE_USER";
	// 服务器登录密码
	public static final String FILE_PWD = "FILE_PWD";
	// 文件服务端口号
	public static final String FILE_PORT = "FILE_PORT";
	// 超时间(单位：毫秒)
	public static final String TIME_OUT = "TIME_OUT";
	// ftpclient
	public static final String FILE_TEMP_PATH = File.separator + "temp" + File.separator;
	/**
	 * Key name for the upload path setting, unlike FILE_TEMP_PATH, which is itself a path built
	 * from the platform separator, e.g. /temp/ on Unix.
	 */
	public static final String FILE_UPLOAD_PATH = "FILE_UPLOAD_PATH";
	// esb
	public static final String ESB_FTP_UPLOAD = "ESB_FTP_UPLOAD";
	public static final String ESB_FTP_DOWLOAD = "ESB_FTP_DOWLOAD";

	// oss
	// AccessKeyId
	public static final String OSS_ACCESSKEY = "OSS_ACCESSKEY";
	// AccessKeySecret
	public static final String OSS_ACCESSKEY_SECRET = "OSS_ACCESSKEY_SECRET";
	// endpoint
	public static final String OSS_ENDPOINT = "OSS_ENDPOINT";
	// 特定的bucketName
	public static final String OSS_NATIVE = "OSS_NATIVE";
	// git地址bucketname
	public static final String OSS_BUCKETNAME = "OSS_BUCKETNAME";
	// git地址可访问的url
	public static final String OSS_ACCESS_URL = "OSS_ACCESS_URL";
	
	/**
	 * A plain lowercase value rather than an upper-case setting key like those above.
	 */
	public static final String COMMODITY_CENTER = "commodity";
}
