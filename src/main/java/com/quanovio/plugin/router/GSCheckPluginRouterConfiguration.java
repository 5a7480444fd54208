/*
 * Maps two POST paths under /plugin/cs, /accessToken and /api/accessToken, to the same
 * token-issuing handler method. Both routes sit inside a nest that requires the request to accept
 * application/json. Requests whose Accept header does not admit JSON are therefore not routed to
 * the handler.
 */
package com.quanovio.plugin.router;

import com.quanovio.plugin.handler.GSCheckPluginHandler;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

@Configuration
public class GSCheckPluginRouterConfiguration {

    @Resource
    private GSCheckPluginHandler gsCheckPluginHandler;

    /**
     * Declared as a bean so that WebFlux registers these routes.
     */
    @Bean
    public RouterFunction<ServerResponse> gSCheckPluginRouter() {

        return RouterFunctions.route()
                .path("/plugin/cs", p2 -> p2
                .nest(RequestPredicates.accept(MediaType.APPLICATION_JSON), p1 -> p1
                                .POST("/accessToken", gsCheckPluginHandler::accessToken)
                                .POST("/api/accessToken", gsCheckPluginHandler::accessToken)
                        )
                )
                .build();
    }
}
