/*
 * Checks a JSON access-token request in a WebFlux handler. If the request passes, it hands it to
 * GSCheckPluginAccessTokenService and streams that service's result back as the JSON body. Every
 * outcome, validation errors included, is an HTTP 200 whose body carries a result code: "02" for a
 * missing or unparsable body or a missing field, and "07" when the service throws a checked
 * exception.
 */
package com.quanovio.plugin.handler;

import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.plugin.bo.GSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.GSCheckPluginResultData;
import com.quanovio.plugin.service.GSCheckPluginAccessTokenService;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Resource;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

@Component
public class GSCheckPluginHandler {

    @Resource
    private GSCheckPluginAccessTokenService gsCheckPluginAccessTokenService;


    public Mono<ServerResponse> accessToken(ServerRequest serverRequest){

        // defaultIfEmpty("") is needed because an absent body would otherwise complete the Mono
        // empty, flatMap would never run and no response would be produced; with it the empty case
        // reaches the "02" branch below.
        return serverRequest.bodyToMono(String.class).defaultIfEmpty("").flatMap(s -> {
            if (StringUtils.isEmpty(s)){
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "请求体为空")), GSCheckPluginResultData.class);
            }
            GSCheckPluginAccessTokenReq accessTokenReq;
            // A Gson parse failure is folded into the null case, so malformed JSON gets the same
            // "02" reply as an empty body instead of an error signal.
            try {
                accessTokenReq = GsonUtil.fromJson(s, GSCheckPluginAccessTokenReq.class);
            } catch (RuntimeException e) {
                accessTokenReq = null;
            }
            if (accessTokenReq == null){
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "请求体为空")), GSCheckPluginResultData.class);
            }
            // Fields are checked in the order supplierCode, appKey, appSecret, and only the first
            // empty one is reported.
            if (StringUtils.isEmpty(accessTokenReq.getSupplierCode())){
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "供应商标识为空")), GSCheckPluginResultData.class);
            }
            if (StringUtils.isEmpty(accessTokenReq.getAppKey())){
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "appKey为空")), GSCheckPluginResultData.class);
            }
            if (StringUtils.isEmpty(accessTokenReq.getAppSecret())){
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "appSecret为空")), GSCheckPluginResultData.class);
            }
            // Only checked exceptions thrown while the service builds its Mono are caught here;
            // errors emitted later by that Mono are handled inside the service.
            try {
                return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(gsCheckPluginAccessTokenService.accessToken(accessTokenReq), GSCheckPluginResultData.class);
            } catch (UnsupportedEncodingException e) {
                System.out.println(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                System.out.println(e.getMessage());
            }
            // Reached only when one of the two catch blocks above has run.
            return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("07", "系统异常")), GSCheckPluginResultData.class);
        });
    }

}
