package com.quanovio.plugin.common.util;

import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Decrypts the ENC(...) text that JasyptUtil.encrypt gives.
 */
public class AesUtil {

	/**
	 * @throws IllegalArgumentException when the text is not ENC(...) wrapped
	 */
	public static String decryptStr(String strCode) {
		if (!strCode.startsWith("ENC(") || !strCode.endsWith(")")) {
			throw new IllegalArgumentException("not encrypted");
		}
		BasicTextEncryptor basicTextEncryptor = new BasicTextEncryptor();
		basicTextEncryptor.setPassword(JasyptUtil.PASSWORD);
		return basicTextEncryptor.decrypt(strCode.substring(4, strCode.length() - 1));
	}
}
