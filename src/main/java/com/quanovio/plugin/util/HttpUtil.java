/*
 * Sends GET, JSON POST and form POST requests and returns the response body as a string. Each
 * public send method calls its private do-method once and, when retry is requested and the result
 * is blank, calls it exactly once more; the two POST methods first reject a non-blank URL that
 * does not start with "http". Each do-method builds a fresh RestTemplate through
 * assembledSimpleRestTemplate with the caller's timeouts, copies the caller's headers and treats
 * any status other than 200 as an empty result. Any exception during a request is logged and
 * rethrown as InterfaceException, so a failure that raises an exception is never retried.
 */
package com.quanovio.plugin.util;

import com.quanovio.plugin.exception.InterfaceException;

import java.net.URI;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * get请求方法
     *
     * @param headers               请求头参数
     * @param params                请求参数
     * @param connectTimeoutSeconds 建立连接超时时间
     * @param readTimeoutSeconds    请求超时时间
     * @param isRetry               请求是否失败重新请求 true - 重新请求；false - 不需要重新请求
     */
    public static String sendGet(String url, Map<String, String> headers, Map<String, String> params, int connectTimeoutSeconds,
                                 int readTimeoutSeconds, boolean isRetry) throws InterfaceException {
        // An InterfaceException thrown here leaves the method at once, so the retry below only
        // covers a blank result, not an exception.
        String result = doSendGet(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds);
        // A blank result comes from a blank url, a non-200 status or an empty or null body;
        // isBlank treats null as blank, so a null body also triggers the single retry.
        if (StringUtils.isBlank(result) && isRetry) {
            log.error("get请求方法调用重试: {}", url);
            result = doSendGet(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds);
        }
        return result;
    }

    /**
     * get请求方法
     *
     * @param headers           请求头参数
     * @param params            请求参数
     * @param connectTimeout    建立连接超时时间
     * @param readTimeout       请求超时时间
     */
    private static String doSendGet(String url, Map<String, String> headers, Map<String, String> params, int connectTimeout, int readTimeout) throws InterfaceException {
        String result = "";
        try {
            // A blank url returns "" without any network call; with isRetry set, sendGet then
            // makes a second call that also returns "".
            if (StringUtils.isBlank(url)) {
                return result;
            }

            RestTemplate restTemplate = assembledSimpleRestTemplate(connectTimeout, readTimeout);
            HttpHeaders httpHeaders = new HttpHeaders();
            if (MapUtils.isNotEmpty(headers)) {
                // HttpHeaders.add appends values; because map keys are unique, each caller header
                // name gets exactly one value here.
                headers.forEach(httpHeaders::add);
            }

            // fromHttpUrl rejects strings that are not http or https URLs by throwing, and the
            // catch below turns that into InterfaceException.
            UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url);
            // The URI is built once without params so it is ready when params is empty; it is
            // rebuilt below only when there are params.
            URI uri = uriComponentsBuilder.build().toUri();
            if (MapUtils.isNotEmpty(params)) {
                MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
                params.forEach(multiValueMap::add);
                uri = uriComponentsBuilder.queryParams(multiValueMap).build().toUri();
            }

            HttpEntity<String> requestEntity = new HttpEntity<>(null, httpHeaders);
            // With RestTemplate's default error handler, a 4xx or 5xx reply throws and lands in
            // the catch block instead of reaching the status check.
            ResponseEntity<String> responseEntity = restTemplate.exchange(Objects.requireNonNull(uri), HttpMethod.GET, requestEntity, String.class);
            // Only statuses that do not throw get here, so for example a 201 or 204 returns "" and
            // lets the caller retry.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("get请求失败, url: {}, status: {}", url, responseEntity.getStatusCode());
                return result;
            }

            result = responseEntity.getBody();
        } catch (Exception e) {
            log.error("get请求异常, url: {}", url, e);
            throw new InterfaceException("get请求异常, url: " + url, e);
        }

        return result;
    }

    /**
     * post请求方法，请求的消息格式是JSON
     *
     * @param url       请求的URL
     * @param headers   请求头参数
     * @param bodyJson  请求的body参数
     * @param connectTimeoutSeconds 建立连接超时时间
     * @param readTimeoutSeconds    请求超时时间
     * @param isRetry               请求是否失败重新请求 true - 重新请求；false - 不需要重新请求
     */
    public static String sendPostJson(String url, Map<String, String> headers, String bodyJson, int connectTimeoutSeconds, int readTimeoutSeconds, boolean isRetry) throws InterfaceException {
        if(StringUtils.isNotBlank(url) && !url.startsWith("http")){
            throw new InterfaceException("url："+url+" 非白名单请求已被拦截");
        }
        String result = doSendPostJson(url, headers, bodyJson, connectTimeoutSeconds, readTimeoutSeconds);
        if (isRetry && StringUtils.isBlank(result)) {
            log.error("post请求方法调用重试(JSON格式): {}", url);
            result = doSendPostJson(url, headers, bodyJson, connectTimeoutSeconds, readTimeoutSeconds);
        }
        return result;
    }

    /**
     * post请求方法，请求的消息格式是JSON
     *
     * @param url       请求的URL
     * @param headers   请求头参数
     * @param bodyJson  请求的body参数
     * @param connectTimeoutSeconds 建立连接超时时间
     * @param readTimeoutSeconds    请求超时时间
     */
    private static String doSendPostJson(String url, Map<String, String> headers, String bodyJson, int connectTimeoutSeconds, int readTimeoutSeconds) throws InterfaceException {
        String result = "";
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // The JSON content type is set before the caller's headers are copied, so a caller
            // Content-Type header is added as an extra value rather than replacing it.
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            if (MapUtils.isNotEmpty(headers)) {
                headers.forEach(httpHeaders::add);
            }

            HttpEntity<String> httpEntity = new HttpEntity<>(bodyJson, httpHeaders);
            RestTemplate restTemplate = assembledSimpleRestTemplate(connectTimeoutSeconds, readTimeoutSeconds);
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, httpEntity, String.class);
            // As with GET, 4xx and 5xx replies throw inside postForEntity, so this branch only
            // sees other non-200 statuses and turns them into "".
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("post请求失败(JSON格式), url: {}, status: {}", url, responseEntity.getStatusCode());
                return result;
            }

            result = responseEntity.getBody();
        } catch (Exception e) {
            log.error("post请求异常(JSON格式), url: {}", url, e);
            throw new InterfaceException("post请求异常(JSON格式), url: " + url, e);
        }

        return result;
    }

    /**
     * post请求方法，请求的消息格式是FormData格式
     *
     * @param url                   请求的URL
     * @param headers               请求头参数
     * @param params                请求参数
     * @param connectTimeoutSeconds 建立连接超时时间
     * @param readTimeoutSeconds    请求超时时间
     * @param isRetry               请求是否失败重新请求 true - 重新请求；false - 不需要重新请求
     */
    public static String sendPostFormData(String url, Map<String, String> headers, Map<String, String> params, int connectTimeoutSeconds, int readTimeoutSeconds, boolean isRetry) throws InterfaceException {
        // The same prefix check as in sendPostJson: a non-blank url not starting with "http" is
        // refused before any request, and a blank url passes through.
        if(StringUtils.isNotBlank(url) && !url.startsWith("http")){
            throw new InterfaceException("url："+url+" 非白名单请求已被拦截");
        }
        String result = doSendPostFormData(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds);
        if (isRetry && StringUtils.isBlank(result)) {
            log.error("post请求方法调用重试(FormData格式): {}", url);
            result = doSendPostFormData(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds);
        }
        return result;
    }

    /**
     * post请求方法，请求的消息格式是FormData格式
     *
     * @param url       请求的URL
     * @param headers   请求头参数
     * @param params    请求参数
     * @param connectTimeoutSeconds 建立连接超时时间
     * @param readTimeoutSeconds    请求超时时间
     */
    private static String doSendPostFormData(String url, Map<String, String> headers, Map<String, String> params, int connectTimeoutSeconds, int readTimeoutSeconds) throws InterfaceException {
        String result = "";
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // The form content type makes RestTemplate write the MultiValueMap body as key=value
            // pairs joined by "&", for example {a=1, b=2} as "a=1&b=2".
            httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            if (MapUtils.isNotEmpty(headers)) {
                headers.forEach(httpHeaders::add);
            }
            // The map is always created, so empty or null params still send a form request, just
            // with an empty body.
            MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
            if (MapUtils.isNotEmpty(params)) {
                params.forEach(multiValueMap::add);
            }

            HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(multiValueMap, httpHeaders);
            RestTemplate restTemplate = assembledSimpleRestTemplate(connectTimeoutSeconds, readTimeoutSeconds);
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, httpEntity, String.class);
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("post请求失败(FormData格式), url: {}, status: {}", url, responseEntity.getStatusCode());
                return result;
            }

            result = responseEntity.getBody();
        } catch (Exception e) {
            log.error("post请求异常(FormData格式), url: {}", url, e);
            throw new InterfaceException("post请求异常(FormData格式), url: " + url, e);
        }

        return result;
    }


    /**
     * 组装简单的 RestTemplate（没有请求池）
     */
    private static RestTemplate assembledSimpleRestTemplate(int connectTimeoutSeconds, int readTimeoutSeconds) {
        RestTemplate restTemplate = new RestTemplate();
        SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        // Timeouts come in seconds and the factory takes milliseconds, so 5 becomes 5000; zero or
        // negative values leave the factory's own default in place.
        if (connectTimeoutSeconds > 0) {
            simpleClientHttpRequestFactory.setConnectTimeout(connectTimeoutSeconds * 1000);
        }
        if (readTimeoutSeconds > 0) {
            simpleClientHttpRequestFactory.setReadTimeout(readTimeoutSeconds * 1000);
        }
        restTemplate.setRequestFactory(simpleClientHttpRequestFactory);

        return restTemplate;
    }

}
