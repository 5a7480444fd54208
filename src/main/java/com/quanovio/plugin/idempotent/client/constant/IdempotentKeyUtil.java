package com.quanovio.plugin.idempotent.client.constant;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 幂等键计算
 */
public class IdempotentKeyUtil {

    private IdempotentKeyUtil() {}

    /**
     * @return MD5 hex of bizType and the parameters' JSON: equal calls of one business type get one key
     */
    public static String calculateIdempotentKey(String bizType, String paramsJson) {
        return DigestUtils.md5DigestAsHex((bizType + ":" + paramsJson).getBytes(StandardCharsets.UTF_8));
    }
}
