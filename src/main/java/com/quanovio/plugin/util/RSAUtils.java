package com.quanovio.plugin.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.TreeMap;

/**
 * Checks the token of a token-plugin request under enhanced validation: a Base64 SHA256withRSA
 * signature of "k1=v1&k2=v2..." over the sorted parameters, against the app's Base64 X.509 public
 * key.
 */
public class RSAUtils {

    private RSAUtils() {
    }

    public static boolean verifySign(String token, TreeMap<String, String> params, String publicKey) throws GeneralSecurityException {
        if (token == null || publicKey == null) {
            return false;
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(MD5TokenUtil.signText(params).getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getMimeDecoder().decode(token));
    }
}
