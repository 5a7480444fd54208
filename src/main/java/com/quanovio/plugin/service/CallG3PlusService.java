package com.quanovio.plugin.service;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * @description G3Plus报文加解密: content is SM4 (ECB, PKCS5 padding) under the MD5 digest of the
 * client secret, as Base64 text; the answer's message is Base64 of its UTF-8 text.
 */
public class CallG3PlusService {

    private CallG3PlusService() {
    }

    public static String encryption(String key, String plain) {
        return plain == null ? null : sm4(key).encryptBase64(plain, CharsetUtil.CHARSET_UTF_8);
    }

    public static String decrypt(String key, String cipher) {
        return cipher == null ? null : sm4(key).decryptStr(cipher, CharsetUtil.CHARSET_UTF_8);
    }

    public static String decryptMsg(String msg) {
        return msg == null ? null : new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8);
    }

    private static SymmetricCrypto sm4(String key) {
        return SmUtil.sm4(SecureUtil.md5().digest(key, CharsetUtil.CHARSET_UTF_8));
    }
}
