package com.quanovio.plugin.security.utils;

/**
 * HTTP calls to other systems.
 */
public class HttpUtil {

    /** GET, the body as text */
    public static String httpGetClient(String url) {
        return cn.hutool.http.HttpUtil.get(url, 10000);
    }
}
