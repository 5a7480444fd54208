/*
 * Web handler that logs every query parameter and the request body. It then answers HTTP 200 with
 * a JSON failed result whose description echoes the body.
 */
package com.quanovio.plugin.handler;

import com.quanovio.plugin.bo.ZSCheckPluginResultData;
import com.quanovio.plugin.service.ZSCheckPluginAccessTokenService;

import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

@Component
public class ZSCheckPluginHandler {

    private static final Logger log = LogManager.getLogger(ZSCheckPluginHandler.class);

    @Resource
    private ZSCheckPluginAccessTokenService zsCheckPluginAccessTokenService;

    public Mono<ServerResponse> accessToken(ServerRequest serverRequest) {
        log.info("请求参数：->");
        // Keeps only the first value of any repeated query parameter.
        Map<String, String> params = serverRequest.queryParams().toSingleValueMap();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        // 输出所有请求参数
        for (Map.Entry<String, String> entry : entries) {
            log.info(entry.getKey() + "->" + params.get(entry.getKey()));
        }

        // When there is no request body, the body Mono completes empty and flatMap never runs, so
        // the returned Mono emits no response.
        return serverRequest.bodyToMono(String.class).flatMap(s -> {
            log.info("请求体：" + s);
            // The body is wrapped in an error result, so success is false and the token and expiry
            // stay null.
            return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(ZSCheckPluginResultData.error("请求体：" + s)), ZSCheckPluginResultData.class);
        });
    }
}
