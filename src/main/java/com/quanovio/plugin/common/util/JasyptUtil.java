/*
 * Encrypts a text with Jasypt's BasicTextEncryptor under the fixed PASSWORD, then prints and
 * returns it as "ENC(...)".
 */
package com.quanovio.plugin.common.util;

import org.jasypt.util.text.BasicTextEncryptor;

public class JasyptUtil {

	/**
	 * 加密所需的salt(盐), shared with AesUtil.decryptStr
	 */
	static final String PASSWORD = "<JASYPT_PASSWORD>";

	public static String encrypt(String pwd) {
		// A new encryptor is built per call, and its password must be set before encrypt runs.
		BasicTextEncryptor basicTextEncryptor = new BasicTextEncryptor();
		basicTextEncryptor.setPassword(PASSWORD);
		//要加密的数据
		String encryptPwd = basicTextEncryptor.encrypt(pwd);
		System.out.println("加密后：ENC(" + encryptPwd + ")");
		return "ENC(" + encryptPwd + ")";
	}
}
