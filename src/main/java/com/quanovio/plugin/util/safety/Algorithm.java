/*
 * Each call builds a new SM4 instance, so no cipher state is shared between calls. Text must be
 * decoded with the same SafetyEncoder it was encoded with to get the bytes back.
 */
package com.quanovio.plugin.util.safety;

import cn.hutool.core.codec.Base32;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.SM4;

import com.quanovio.plugin.util.safety.model.SafetyEncoder;

import java.util.Base64;

/**
 * SM4 (ECB, PKCS5 padding) with a 16-byte key, and the text encodings of its output.
 */
public class Algorithm {

    public static byte[] encryptSMS4PCS5Padding(byte[] data, byte[] key) throws Exception {
        // ECB encrypts each 16-byte block on its own. PKCS5 padding always adds 1 to 16 bytes, so
        // 20 bytes of data give 32 bytes out.
        return new SM4(Mode.ECB, Padding.PKCS5Padding, key).encrypt(data);
    }

    public static byte[] decryptSMS4PCS5Padding(byte[] data, byte[] key) throws Exception {
        return new SM4(Mode.ECB, Padding.PKCS5Padding, key).decrypt(data);
    }

    public static String encode(byte[] data, SafetyEncoder encoder) throws Exception {
        switch (encoder) {
            case Base64: return Base64.getEncoder().encodeToString(data);
            case Base32: return Base32.encode(data);
            // Every encoder other than Base64 and Base32 falls through to hex.
            default: return HexUtil.encodeHexStr(data);
        }
    }

    public static byte[] decode(String data, SafetyEncoder encoder) throws Exception {
        switch (encoder) {
            case Base64: return Base64.getDecoder().decode(data);
            case Base32: return Base32.decode(data);
            default: return HexUtil.decodeHex(data);
        }
    }
}
