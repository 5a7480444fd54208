/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, marking ciphertext with a
 * fixed prefix placed before its Base64 text. encrypt and decrypt both derive the key from a
 * password through getSecretKey. decrypt acts only on input that starts with the prefix and
 * returns any other input as is. getPrivateKey supplies the password that the result interceptor
 * passes to decrypt.
 */
package com.quanovio.plugin.db.enchance;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.util.Base64Utils;
import org.springframework.util.StringUtils;

public class AesUtils {

    /**
     * 秘钥
     */
    private static final String DEFAULT_ENC_KEY = "<ENC_KEY>";
    /**
     * 秘钥算法
     */
    private static final String KEY_ALGORITHM = "AES";
    /**
     * 随机数算法
     */
    private static final String SECRET_RANDOM = "SHA1PRNG";

    /**
     * CHARSET
     */
    public static final String ENCODING_TYPE = "UTF-8";

    /**
     * Cipher算法/工作模式/填充方式
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    // 密文前缀标识
    private static final String SPLIT_ORGIN = "0X01,";

    /**
     * Returns the same constant key for any bizCode, including null.
     */
    public static final String getPrivateKey(String bizCode) {

        return DEFAULT_ENC_KEY;
    }

    /**
     * 加密
     */
    public static String encrypt(String content, String password) {
        // Null or empty input is returned as given, without a prefix.
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            byte[] byteContent = content.getBytes(ENCODING_TYPE);
            // 初始化为加密模式的密码器
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(password));
            byte[] result = cipher.doFinal(byteContent);//加密
            String bae = Base64Utils.encodeToString(result);
            // Output has the form 0X01, followed by the Base64 of the cipher bytes, which is the
            // shape decrypt checks for.
            return SPLIT_ORGIN + bae;
        } catch (Exception e) {
            throw new RuntimeException("do encrypt error", e);
        }
    }

    /**
     * 解密，不带前缀标识的内容原样返回
     */
    public static String decrypt(String content, String password) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        // Only a leading prefix counts; the text after it is taken as the Base64 ciphertext.
        if (content.indexOf(SPLIT_ORGIN) == 0) {
            content = content.split(SPLIT_ORGIN)[1];
            //使用密钥初始化，设置为解密模式
            try {
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, getSecretKey(password));
                byte[] result = cipher.doFinal(Base64Utils.decodeFromString(content));//解密
                return new String(result, ENCODING_TYPE);
            } catch (Exception e) {
                throw new RuntimeException("do decrypt error", e);
            }
        } else {
            return content;
        }
    }

    //生成加密秘钥：密码的ASCII字节补齐/截断为16字节
    private static SecretKeySpec getSecretKey(String password) {

        SecretKeySpec secretKeySpec = null;
        try {
            // A shorter password is padded with zero bytes and a longer one is truncated, always
            // giving a 128-bit key; for example passw0rd gives its 8 bytes followed by 8 zeros.
            byte[] keyBytes = Arrays.copyOf(password.getBytes("ASCII"), 16);
            secretKeySpec = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("do decrypt error", e);
        }
        return secretKeySpec;
    }

    /**
     * Round-trips a sample string with a sample password and prints the values before encryption,
     * after encryption and after decryption.
     */
    public static void main(String[] args) {

        String origin = "Hello World";
        String encrypt = AesUtils.encrypt(origin, "passw0rd");
        String decrypt = AesUtils.decrypt(encrypt, "passw0rd");
        System.out.println("加密前：" + origin);
        System.out.println("加密后：" + encrypt);
        System.out.println("解密后：" + decrypt);

        System.out.println("矛盾点" + ("222".split(SPLIT_ORGIN)[1]));
    }
}
