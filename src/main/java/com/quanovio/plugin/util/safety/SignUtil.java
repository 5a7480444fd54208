/*
 * Computes an upper-cased MD5 signature by concatenating appId, timestamp, the other parameter
 * values sorted by name, then the key, url and method.
 */
package com.quanovio.plugin.util.safety;

import com.quanovio.plugin.util.safety.constants.SafetyConstants;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {
    public static Long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Removes the reserved keys from the caller's own map. Example: appId "a", timestamp 5, params
     * {y:"2", x:"1"}, key "k", url "/u" and method "POST" hash "a512k/uPOST".
     */
    public static String getSign(String appId, Long timeStamp, String key, String url, String method, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        params.remove(SafetyConstants.PARAM_APPID);
        params.remove(SafetyConstants.PARAM_SIGN);
        params.remove(SafetyConstants.PARAM_TIMESTAMP);
        params.remove(SafetyConstants.PARAM_SYNCDATA);
        // 按参数名排序
        Map<String, String> sortParams = new TreeMap<String, String>(params);

        //追加加签字段:appId+timestamp
        sb.append(appId).append(timeStamp);

        for (Map.Entry<String, String> entry : sortParams.entrySet()) {
            //value为null转为""
            String value = entry.getValue() == null ? "" : entry.getValue().trim();
            //追加加签字段
            sb.append(value);
        }

        //追加密钥、请求地址和请求方法
        sb.append(key).append(url).append(method);
        return MD5Util.getMD5String(sb.toString()).toUpperCase();
    }
}
