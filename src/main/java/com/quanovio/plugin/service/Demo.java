/*
 * Runnable demo: encrypts a string with SM4 under a fixed 16-byte key, then prints the hex
 * ciphertext, the decrypted text and a random 16-character padded secret.
 */
package com.quanovio.plugin.service;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

public class Demo {

    public static void main(String[] args) {

        // 被加密的字符串
        String content = "test中文";
        // 密钥
        SymmetricCrypto sm4 = SmUtil.sm4("1234567890123456".getBytes(Charset.defaultCharset()));
        String encryptHex = sm4.encryptHex(content);
        // 解密
        String decryptStr = sm4.decryptStr(encryptHex, CharsetUtil.CHARSET_UTF_8);
        System.out.println(encryptHex);
        System.out.println(decryptStr);



        int randInt = RandomUtil.randomInt(4, 10);
        String clientSecret = RandomUtil.randomString(randInt);
        // The random part has 4 to 9 characters, and the suffix adds 8, giving 12 to 17. left
        // trims that to 16 and rightPad fills short values with @, so length 4 gives 12 characters
        // plus four @.
        String clientSecretReal = StringUtils.rightPad(StringUtils.left(clientSecret+"276xxxxx", 16), 16,"@");
            System.out.println(clientSecretReal);
    }
}
