/*
 * Wraps two cipher layers behind static methods. encryptForSave and decryptForSave hash a password
 * with MD5Util, run it through Algorithm's SMS4 routines under the MKey_key bytes and carry it as
 * Base64. Both return null for null or empty input or when the Algorithm calls throw. encryptAES
 * and decryptAES run AES/ECB/PKCS5Padding keyed by the UTF-8 bytes of an alphanumeric key, after
 * checkParam, and report failures as InterfaceException with a SafetyErrorCode message.
 * cimsDecryptAES chains the two layers: it derives the AES key through preEncDec, then decrypts.
 */
package com.quanovio.plugin.util.safety;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.util.safety.constants.SafetyConstants;
import com.quanovio.plugin.util.safety.constants.SafetyErrorCode;
import com.quanovio.plugin.util.safety.model.SafetyEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密类
 */
public class SecurityUtil {


    /**
     * syncData must be Base64 AES ciphertext made under the key that preEncDec derives from
     * clientSecret, not under clientSecret itself.
     */
    public static String cimsDecryptAES(String syncData, String clientSecret) {
        // 先将 key 加密再解密一次，得到实际使用的密钥
        String encSecret = preEncDec(clientSecret);
        return decryptAES(syncData, encSecret);
    }

    /**
     * encryptForSave hashes before encrypting, so when the SMS4 pair round-trips the result is
     * MD5Util's hash of clientSecret, not the secret; a null or empty secret yields null.
     */
    public static String preEncDec(String clientSecret) {
        String encSecret = encryptForSave((clientSecret));
        return decryptForSave(encSecret);
    }

    /**
     * 密码对称加密
     *
     * @param password
     */
    public static String encryptForSave(String password) {
        if (password != null && !password.isEmpty()) {
            password = MD5Util.getMD5String(password);
            try {
                byte[] encryptedBytes = Algorithm.encryptSMS4PCS5Padding(password.getBytes(StandardCharsets.UTF_8), MKey_key);
                return Algorithm.encode(encryptedBytes, SafetyEncoder.Base64);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Read once at class initialisation and shared by both SMS4 methods, so decryptForSave can
     * read what encryptForSave wrote.
     */
    private static final byte[] MKey_key = Mkey.getMkeyKey(true);


    /**
     * 密码对称解密
     *
     * @param encrypted
     */
    public static String decryptForSave(String encrypted) {
        if (encrypted != null && !encrypted.isEmpty()) {
            try {
                byte[] encryptedByte = Algorithm.decode(encrypted, SafetyEncoder.Base64);
                return new String(Algorithm.decryptSMS4PCS5Padding(encryptedByte, MKey_key), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }


    /**
     * AES加密
     *
     * @param content
     */
    public static String encryptAES(String content, String secretKey) {
        //参数校验
        checkParam(content, secretKey);
        return encrypt(content, secretKey);
    }

    /**
     * AES解密
     *
     * @param encryptResultStr :待解密的字符串
     */
    public static String decryptAES(String encryptResultStr, String secretKey) {
        checkParam(encryptResultStr, secretKey);
        try {
            byte[] decryptFrom = Base64.getDecoder().decode(encryptResultStr);
            byte[] decryptResult = decrypt(decryptFrom, secretKey);
            return new String(decryptResult, SafetyConstants.SECRET_KEY_ENCODING);
        } catch (Exception e) {
            // Any failure here, including bad Base64 or the SECRET_DECODE_ERROR thrown by decrypt,
            // is re-thrown with the CONTENT_EMPTY_ERROR message.
            throw new InterfaceException(SafetyErrorCode.CONTENT_EMPTY_ERROR.getMsg());
        }
    }

    /**
     * Blank content is checked first, so ("", "bad-key") reports CONTENT_EMPTY_ERROR; after that
     * the key must be non-null and match SECRET_KEY_REGEX, so "abc-123" fails with
     * SECRET_KEY_ERROR.
     */
    private static void checkParam(String encryptResultStr, String secretKey) {
        if (isBlank(encryptResultStr)) {
            throw new InterfaceException(SafetyErrorCode.CONTENT_EMPTY_ERROR.getMsg());
        } else if (!secretKey.matches(SafetyConstants.SECRET_KEY_REGEX)) {
            throw new InterfaceException(SafetyErrorCode.SECRET_KEY_ERROR.getMsg());
        }
    }

    /**
     * AES加密
     *
     * @param content 待加密内容
     */
    private static String encrypt(String content, String secretKey) {
        try {
            // The key's bytes are the AES key as they stand; the regex allows only ASCII, so 32
            // characters give 32 bytes, and lengths other than 16, 24 or 32 fail in cipher.init
            // and surface as CONTENT_ENCODE_ERROR.
            byte[] raw = secretKey.getBytes(SafetyConstants.SECRET_KEY_ENCODING);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] bytes = cipher.doFinal(content.getBytes(SafetyConstants.SECRET_KEY_ENCODING));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            throw new InterfaceException(SafetyErrorCode.CONTENT_ENCODE_ERROR.getMsg());
        }
    }

    /**
     * AES解密
     *
     * @param content 待解密内容
     */
    private static byte[] decrypt(byte[] content, String secretKey) {
        try {
            // Derives the key exactly as encrypt does; a bad key length or input that fails the
            // padding check becomes SECRET_DECODE_ERROR.
            byte[] raw = secretKey.getBytes(SafetyConstants.SECRET_KEY_ENCODING);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(content);
        } catch (Exception e) {
            throw new InterfaceException(SafetyErrorCode.SECRET_DECODE_ERROR.getMsg());
        }
    }

    /**
     * Null, empty or whitespace-only text is blank: " \t" gives true, while " a" gives false at
     * its second character.
     */
    private static boolean isBlank(final CharSequence cs) {
        final int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
