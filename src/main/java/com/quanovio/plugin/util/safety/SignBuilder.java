/*
 * Builds an MD5 request signature from named parameters, a client id and secret, and an optional
 * request path and method. Setters collect values into a key-sorted map. sign() adds clientId,
 * joins the non-null trimmed values in key order, then appends the path, the upper-cased method
 * and the secret, hashes with MD5Util and upper-cases the hash. Once sign() has cached a value,
 * param, requestPath, requestMethod and the setters that go through param throw.
 */
package com.quanovio.plugin.util.safety;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignBuilder {

    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String CLIENT_ID_KEY = "clientId";

    public static final String SIGN_KEY = "sign";
    public static final String SALT_KEY = "salt";

    private final String clientId;
    private final String clientSecret;
    private Long timestamp;
    private String salt;

    private String requestPath;
    private String requestMethod;
    private String sign;
    /**
     * TreeMap keeps keys in case-sensitive natural order, so the joined values follow key names,
     * not insertion order.
     */
    private final Map<String, Object> allParam = new TreeMap<>();

    private SignBuilder(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static SignBuilder create(String clientId, String clientSecret) {
        return new SignBuilder(clientId, clientSecret);
    }

    public static SignBuilder createWithTimestampAndSalt(String clientId, String clientSecret) {
        SignBuilder result = new SignBuilder(clientId, clientSecret);
        return result.timestamp(System.currentTimeMillis()).salt();
    }

    /**
     * A supplied "sign" entry is dropped so it never enters its own hash; timestamp and salt are
     * mirrored into fields, and a timestamp whose text isn't numeric, including null, throws
     * NumberFormatException.
     */
    public SignBuilder param(String key, Object value) {
        if (sign != null) {
            throw new RuntimeException("sign has been generated, can't change the param");
        }
        if (SIGN_KEY.equals(key)) {
            return this;
        }
        if (TIMESTAMP_KEY.equals(key)) {
            timestamp = Long.valueOf(String.valueOf(value));
        }
        if (SALT_KEY.equals(key)) {
            salt = String.valueOf(value);
        }
        allParam.put(key, value);
        return this;
    }

    public SignBuilder params(Map<String, Object> params) {
        if (params == null) {
            return this;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            param(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public SignBuilder timestamp(Long timestamp) {
        param(TIMESTAMP_KEY, timestamp);
        return this;
    }

    public SignBuilder requestPath(String requestPath) {
        if (sign != null) {
            throw new RuntimeException("sign has been generated, can't change the param");
        }
        this.requestPath = requestPath;
        return this;
    }

    public SignBuilder requestMethod(String requestMethod) {
        if (sign != null) {
            throw new RuntimeException("sign has been generated, can't change the param");
        }
        if (requestMethod != null) {
            this.requestMethod = requestMethod.toUpperCase();
        }
        return this;
    }


    public SignBuilder salt() {
        // Math.random() gives a double in [0,1), which is signed as its String.valueOf text.
        return salt(Math.random());
    }

    public SignBuilder salt(Object salt) {
        param(SALT_KEY, salt);
        return this;
    }

    /**
     * sign() runs first, so the copy holds every signed parameter, clientId and the sign itself.
     */
    public Map<String, Object> getQueryParamMap() {
        String signValue = sign();
        Map<String, Object> result = new HashMap<>(allParam);
        result.put(SIGN_KEY, signValue);
        return result;
    }

    /**
     * Shows the signed string with a literal placeholder in place of the secret; like sign(), it
     * writes clientId into the map.
     */
    public String getRawDataBeforeSign() {
        return rawDataBeforeSign() + "{clientSecret}";
    }

    private String rawDataBeforeSign() {
        // Written into the shared map, so clientId overrides any param of that name and appears in
        // getQueryParamMap.
        allParam.put(CLIENT_ID_KEY, clientId);
        if (timestamp != null && !allParam.containsKey(TIMESTAMP_KEY)) {
            allParam.put(TIMESTAMP_KEY, timestamp);
        }

        // Example: a=" 1 ", b=2, clientId c1, timestamp 100, path /p, method post gives
        // "12c1100/pPOST", since the keys sort as a, b, clientId, timestamp.
        final StringBuilder sb = new StringBuilder();
        for (Object value : allParam.values()) {
            if (value == null) {
                continue;
            }
            sb.append(String.valueOf(value).trim());
        }
        if (requestPath != null) {
            sb.append(requestPath);
        }
        if (requestMethod != null) {
            sb.append(requestMethod.toUpperCase());
        }
        return sb.toString();
    }

    public String sign() {
        if (sign != null) {
            return sign;
        }
        // 参数排序组合
        sign = MD5Util.getMD5String(rawDataBeforeSign() + clientSecret);
        // 算法：按参数名排序依次拼接参数值，再拼接请求路径、请求方法和 clientSecret，取 md5 后转大写

        if (sign == null) {
            // A null hash isn't cached, so the next call hashes again.
            return "";
        }
        sign = sign.toUpperCase();
        return sign;
    }

    public String getSalt() {
        return salt;
    }

    public String getClientId() {
        return clientId;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
