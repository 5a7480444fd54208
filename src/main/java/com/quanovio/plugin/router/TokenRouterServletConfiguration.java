package com.quanovio.plugin.router;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.core.ReactiveStringRedisTemplate;
import org.springframework.http.server.reactive.HttpHandler;
import org.springframework.http.server.reactive.ServletHttpHandlerAdapter;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

/**
 * Serves the WebFlux token routes of ZSCheck (/plugin/zs/*) and GSCheck (/plugin/cs/*) from the servlet stack, on
 * the paths their routers name, and gives their token issuers the String-serialised reactiveRedisTemplate that the
 * gateway checks read back through CacheClient.
 */
@Configuration
public class TokenRouterServletConfiguration {

    @Bean
    public ReactiveRedisTemplate<String, String> reactiveRedisTemplate(ReactiveRedisConnectionFactory factory) {
        return new ReactiveStringRedisTemplate(factory);
    }

    @Bean
    public ServletRegistrationBean<ServletHttpHandlerAdapter> zSCheckPluginServlet(@Qualifier("zSCheckPluginRouter") RouterFunction<ServerResponse> router) {
        return servlet("zSCheckPluginServlet", router, "/plugin/zs/*");
    }

    @Bean
    public ServletRegistrationBean<ServletHttpHandlerAdapter> gSCheckPluginServlet(@Qualifier("gSCheckPluginRouter") RouterFunction<ServerResponse> router) {
        return servlet("gSCheckPluginServlet", router, "/plugin/cs/*");
    }

    private static ServletRegistrationBean<ServletHttpHandlerAdapter> servlet(String name, RouterFunction<ServerResponse> router, String mapping) {
        HttpHandler handler = RouterFunctions.toHttpHandler(router);
        // the servlet path is part of the routes' paths, so the request keeps its whole path
        ServletRegistrationBean<ServletHttpHandlerAdapter> bean = new ServletRegistrationBean<>(
                new ServletHttpHandlerAdapter((request, response) -> handler.handle(request.mutate().contextPath("").build(), response)), mapping);
        bean.setName(name);
        return bean;
    }
}
