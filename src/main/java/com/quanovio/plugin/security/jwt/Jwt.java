/*
 * Signs claim maps as compact HS256 strings and checks them back into a TokenState name plus
 * claims. Both static methods use a static key that the Spring setter fills, so the bean must be
 * initialised before either is called. Checks run in order (signature, expiry, client binding,
 * verified flag) and the first failure decides the state.
 */
package com.quanovio.plugin.security.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.quanovio.plugin.security.filter.JwtProperties;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minidev.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * HS256 tokens signed with cms.jwt.secret (at least 32 characters). The expiry is not in the token: the caller passes
 * the one the login service keeps (epoch ms), so a logout ends the token.
 */
@Component
public class Jwt {

    private static byte[] secret;

    @Autowired
    public void setJwtProperties(JwtProperties jwtProperties) {
        // The secret is encoded as UTF-8, and the MAC classes need at least 256 bits of it.
        secret = jwtProperties.getSecret().getBytes(StandardCharsets.UTF_8);
    }

    public static String createToken(Map<String, Object> payload) {
        try {
            JWSObject jwsObject = new JWSObject(new JWSHeader(JWSAlgorithm.HS256), new Payload(new JSONObject(payload)));
            // A key below 256 bits makes MACSigner throw JOSEException, reported here as
            // IllegalStateException.
            jwsObject.sign(new MACSigner(secret));
            return jwsObject.serialize();
        } catch (JOSEException e) {
            throw new IllegalStateException("生成token失败", e);
        }
    }

    /**
     * @return "state": a TokenState name; "data": the claims (net.minidev JSONObject) when the signature checks
     */
    public static Map<String, Object> validToken(String token, Long expTime, String userAgent, String jSessionId,
                                                 Boolean modifyValid, Boolean secondValid) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            JWSObject jwsObject = JWSObject.parse(token);
            // A bad signature returns MODIFIED with no data; a string that does not parse falls to
            // the catch instead.
            if (!jwsObject.verify(new MACVerifier(secret))) {
                resultMap.put("state", TokenState.MODIFIED.name());
                return resultMap;
            }
            JSONObject data = jwsObject.getPayload().toJSONObject();
            resultMap.put("data", data);
            // Expiry is epoch milliseconds compared with the current clock; an expTime of 0 is
            // always in the past, so it yields EXPIRED.
            if (expTime == null || expTime < System.currentTimeMillis()) {
                resultMap.put("state", TokenState.EXPIRED.name());
            } else if (Boolean.TRUE.equals(modifyValid) && (!Objects.equals(data.get("User-Agent"), userAgent)
                    || !Objects.equals(data.get("JSESSIONID"), jSessionId))) {
                // Both claims are compared with Objects.equals, so a claim that is missing matches
                // an absent header or cookie.
                resultMap.put("state", TokenState.MODIFIED.name());
            } else if (Boolean.TRUE.equals(secondValid) && !Boolean.TRUE.equals(data.get("verified"))) {
                // Only a Boolean true in the verified claim passes; a missing claim or the string
                // "true" fails.
                resultMap.put("state", TokenState.INVALID.name());
            } else {
                resultMap.put("state", TokenState.VALID.name());
            }
        } catch (Exception e) {
            // Any exception, such as a null or malformed token, yields INVALID without data.
            resultMap.put("state", TokenState.INVALID.name());
        }
        return resultMap;
    }
}
