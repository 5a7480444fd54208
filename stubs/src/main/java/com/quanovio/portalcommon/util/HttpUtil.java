package com.quanovio.portalcommon.util;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Stand-in for the portal library's HTTP helper: posts a form or JSON and hands (status, body) to
 * the callback; answers the callback's value, or the HTTP status when the callback gives null.
 */
public class HttpUtil {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static int doPost(String url, BiFunction<Integer, String, Integer> callback, Map<String, String> params) {
        return doPost(url, callback, params, null);
    }

    /**
     * The form post with request headers (a Content-Type there replaces the form's default).
     */
    public static int doPost(String url, BiFunction<Integer, String, Integer> callback, Map<String, String> params, Map<String, String> headers) {
        String form = params == null ? "" : params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return send(url, "application/x-www-form-urlencoded;charset=UTF-8", form, callback, headers);
    }

    public static int doPostJson(String url, String json, BiFunction<Integer, String, Integer> callback) {
        return send(url, "application/json;charset=UTF-8", json, callback, null);
    }

    private static int send(String url, String contentType, String body, BiFunction<Integer, String, Integer> callback, Map<String, String> headers) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).header("Content-Type", contentType);
        if (headers != null) {
            headers.forEach(builder::setHeader);
        }
        HttpRequest request = builder.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            Integer answer = callback.apply(response.statusCode(), response.body());
            return answer == null ? response.statusCode() : answer;
        } catch (IOException e) {
            throw new IllegalStateException("调用" + url + "失败: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("调用" + url + "被中断", e);
        }
    }
}
