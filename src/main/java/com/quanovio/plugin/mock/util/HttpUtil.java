package com.quanovio.plugin.mock.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * HTTP 工具
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * POSTs the JSON body and hands the status and the parsed JSON reply (null when the body is no JSON object) to
     * the callback, returning what it returns.
     */
    @SuppressWarnings("rawtypes")
    public static <R> R doPostJson(String url, String json, BiFunction<Integer, Map, R> callback, Map<String, String> headers) {
        HttpRequest request = HttpRequest.post(url).body(json, "application/json;charset=UTF-8");
        if (headers != null) {
            headers.forEach(request::header);
        }
        try (HttpResponse response = request.execute()) {
            String body = response.body();
            Map map = null;
            try {
                map = JSON.parseObject(body, Map.class);
            } catch (Exception e) {
                map = null;
            }
            return callback.apply(response.getStatus(), map);
        }
    }
}
