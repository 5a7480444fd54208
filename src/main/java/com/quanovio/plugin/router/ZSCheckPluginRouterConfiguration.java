/*
 * Registers the reactive HTTP routes for token requests. Both POST paths under /plugin/zs call the
 * same handler method, accessToken, so the two URLs behave identically.
 */
package com.quanovio.plugin.router;

import com.quanovio.plugin.handler.ZSCheckPluginHandler;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

/**
 * 该注解类主要用于路由的注册
 */
@Configuration
public class ZSCheckPluginRouterConfiguration {

    @Resource
    private ZSCheckPluginHandler zsCheckPluginHandler;

    /**
     * 注册表单格式的 POST 请求路径：
     * /plugin/zs/api/auth2/access_token
     * /plugin/zs/gyssc/token
     */
    @Bean
    public RouterFunction<ServerResponse> zSCheckPluginRouter() {
        // The accept predicate tests the request's Accept header, not its body type. A request is
        // matched if it accepts form-urlencoded or JSON. A missing Accept header counts as
        // accepting any type, so it still matches.
        return RouterFunctions
                .route()
                .path("/plugin/zs", b1 -> b1
                        .nest(RequestPredicates.accept(MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON), b2 -> b2
                                .POST("/api/auth2/access_token", zsCheckPluginHandler::accessToken)
                                .POST("/gyssc/token", zsCheckPluginHandler::accessToken)
                        )
                ).build();
    }

}
