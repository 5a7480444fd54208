/*
 * Sends HTTP requests through the JDK HttpClient. Every public method builds its request through
 * send. send sets the content type, any extra headers and a 30-second timeout, then returns the
 * status, body and response headers. answer passes that result to the caller's callback and
 * returns the callback's integer, or the status code when the callback returns null. Form
 * parameters become a URL-encoded POST body, or a query string for GET. I/O failures are rethrown
 * as IllegalStateException, and interruption also restores the thread's interrupt flag.
 */
package com.quanovio.plugin.util;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * HTTP calls of the token plugins to the suppliers' token endpoints. The callback gets the status
 * and body (or the whole response); the call answers the callback's value, or the HTTP status
 * when the callback gives null.
 */
public class HpartyCheckHttpUtil {

    /**
     * One shared client with a 10-second connect timeout serves every call. The 30-second limit in
     * send applies to each whole request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private static final String JSON = "application/json;charset=UTF-8";

    private static final String FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    @Data
    @AllArgsConstructor
    public static class ResponseData {
        private int statusCode;
        private String body;
        private Map<String, String> headers;
    }

    public static int doPostJson(String url, String body, BiFunction<Integer, String, Integer> callback) {
        // Null headers are skipped in send, so only the JSON content type is set.
        return doPostJson(url, body, callback, null);
    }

    public static int doPostJson(String url, String body, BiFunction<Integer, String, Integer> callback, Map<String, String> headers) {
        return answer(send("POST", url, JSON, body, headers), r -> callback.apply(r.getStatusCode(), r.getBody()));
    }

    public static int doPost(String url, BiFunction<Integer, String, Integer> callback, Map<String, String> params, Map<String, String> headers) {
        // Null params give an empty string body, not a bodiless request.
        return answer(send("POST", url, FORM, form(params), headers), r -> callback.apply(r.getStatusCode(), r.getBody()));
    }

    public static int doPostWithHeaders(String url, Function<ResponseData, Integer> callback, Map<String, String> params, Map<String, String> headers) {
        return answer(send("POST", url, FORM, form(params), headers), callback);
    }

    public static int doPostJsonWithHeaders(String url, String body, Function<ResponseData, Integer> callback, Map<String, String> headers) {
        return answer(send("POST", url, JSON, body, headers), callback);
    }

    public static int doGetWithHeaders(String url, Function<ResponseData, Integer> callback, Map<String, String> params, Map<String, String> headers) {
        String query = form(params);
        // The query is appended with "&" when the URL already has one. For example, "/token?a=1"
        // with {b=2} becomes "/token?a=1&b=2", and empty params leave the URL unchanged.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return answer(send("GET", full, null, null, headers), callback);
    }

    private static int answer(ResponseData response, Function<ResponseData, Integer> callback) {
        Integer value = callback.apply(response);
        // For example, a callback that returns null on a 200 response makes the call return 200.
        return value == null ? response.getStatusCode() : value;
    }

    private static String form(Map<String, String> params) {
        // Keys and values are encoded as UTF-8, with spaces as "+". Null values become the text
        // "null", and pairs follow the map's iteration order.
        return params == null ? "" : params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    private static ResponseData send(String method, String url, String contentType, String body, Map<String, String> headers) {
        // URI.create throws IllegalArgumentException on a malformed URL before any request is
        // sent. A request timeout surfaces as an IOException and is wrapped below.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30));
        if (contentType != null) {
            // Set first, so a Content-Type entry in headers replaces it, because setHeader
            // overwrites.
            builder.header("Content-Type", contentType);
        }
        if (headers != null) {
            headers.forEach(builder::setHeader);
        }
        // GET passes a null body and sends none.
        builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        try {
            HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Header names are case-insensitive (HTTP/2 and many servers send them in lower case)
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Repeated headers are joined with commas, so two values "a" and "b" become "a,b".
            response.headers().map().forEach((k, v) -> responseHeaders.put(k, String.join(",", v)));
            return new ResponseData(response.statusCode(), response.body(), responseHeaders);
        } catch (IOException e) {
            throw new IllegalStateException("调用" + url + "失败: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("调用" + url + "被中断", e);
        }
    }
}
