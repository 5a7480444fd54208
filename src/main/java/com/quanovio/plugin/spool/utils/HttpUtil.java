/*
 * Sends JSON or form POST requests through one shared java.net.http client and hands the status
 * code and body to a handler supplied by the caller. Both public methods build a request with a
 * 60-second timeout and pass it to send, which applies extra headers and makes the blocking call.
 * The handler's return value becomes the method's result. A non-2xx status does not throw here;
 * the handler decides what it means.
 */
package com.quanovio.plugin.spool.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * HTTP 调用工具, 响应交给回调处理
 */
public final class HttpUtil {

    /**
     * Shared by every call. The 10-second limit covers only connecting; each request also gets its
     * own 60-second timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private HttpUtil() {
    }

    /**
     * 响应处理: 状态码与响应体
     */
    @FunctionalInterface
    public interface ResponseHandler<T> {
        T handle(int status, String body);
    }

    /**
     * The JSON text is sent unchanged as UTF-8. A Content-Type entry in headers replaces the
     * default, because send uses setHeader.
     */
    public static <T> T doPostJson(String url, String json, ResponseHandler<T> handler, Map<String, String> headers) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        return send(builder, handler, headers);
    }

    public static <T> T doPost(String url, ResponseHandler<T> handler, Map<String, String> params, Map<String, String> headers) {
        // Null params send an empty body. Keys and values are URL-encoded and null values become
        // empty, so {a=1, b=null} becomes "a=1&b=". Pair order follows the map's iteration order.
        String form = params == null ? "" : params.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8));
        return send(builder, handler, headers);
    }

    private static <T> T send(HttpRequest.Builder builder, ResponseHandler<T> handler, Map<String, String> headers) {
        if (headers != null) {
            headers.forEach((k, v) -> {
                // Headers with null values are skipped.
                if (v != null) {
                    builder.setHeader(k, v);
                }
            });
        }
        try {
            HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return handler.handle(response.statusCode(), response.body());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before rethrowing, so callers up the stack can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
