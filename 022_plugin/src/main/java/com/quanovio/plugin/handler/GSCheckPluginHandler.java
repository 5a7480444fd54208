/*
 * Issues access tokens over HTTP. The handler reads the body as a string and parses it into an
 * access-token request. It checks supplierCode, appKey and appSecret, then passes the request to
 * GSCheckPluginAccessTokenService, whose Mono becomes the JSON response body. Every outcome,
 * including validation failures and caught exceptions, is answered with HTTP 200 and a
 * GSCheckPluginResultData body, so callers tell failures apart only by the code and message inside
 * it.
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

    /**
     * 通过鉴权
     */
    public Mono<ServerResponse> accessToken(ServerRequest serverRequest) {
        // defaultIfEmpty turns a bodiless request into an empty string, so the flatMap still runs
        // and sends an error reply; without it the flatMap would be skipped for such requests.
        return serverRequest.bodyToMono(String.class).defaultIfEmpty("").flatMap(
                json -> {
                    //业务入参校验
                    if(StringUtils.isEmpty(json)){
                        // A blank body is rejected with code "02", the same code every input check
                        // below uses.
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "请求体为空")), GSCheckPluginResultData.class);
                    }
                    GSCheckPluginAccessTokenReq gsCheckPluginAccessTokenReq;
                    // Parse errors are not allowed to escape: a RuntimeException from parsing is
                    // mapped to null, so malformed JSON gets the same "02" empty-body reply as a
                    // parse that yields null.
                    try {
                        gsCheckPluginAccessTokenReq = GsonUtil.fromJson(json, GSCheckPluginAccessTokenReq.class);
                    } catch (RuntimeException e) {
                        gsCheckPluginAccessTokenReq = null;
                    }
                    if(gsCheckPluginAccessTokenReq == null){
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "请求体为空")), GSCheckPluginResultData.class);
                    }
                    // Fields are checked in the order supplierCode, appKey, appSecret, and only
                    // the first missing one is reported; for example {"appKey":"k"} gets the
                    // supplier-code message.
                    if(StringUtils.isEmpty(gsCheckPluginAccessTokenReq.getSupplierCode())){
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "供应商标识为空")), GSCheckPluginResultData.class);
                    }
                    if(StringUtils.isEmpty(gsCheckPluginAccessTokenReq.getAppKey())){
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "appKey为空")), GSCheckPluginResultData.class);
                    }
                    if(StringUtils.isEmpty(gsCheckPluginAccessTokenReq.getAppSecret())){
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("02", "appSecret为空")), GSCheckPluginResultData.class);
                    }
                    //执行token生成
                    try {
                        // The catches below only see checked exceptions thrown by the call that
                        // builds the Mono; errors the Mono emits later travel through the response
                        // body instead.
                        return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(gsCheckPluginAccessTokenService.accessToken(gsCheckPluginAccessTokenReq), GSCheckPluginResultData.class);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // Reached only after one of the two catches above logs its exception, and
                    // answered with the system-error code "07".
                    return ServerResponse.ok().contentType(MediaType.APPLICATION_JSON).body(Mono.just(GSCheckPluginResultData.error("07", "系统异常")), GSCheckPluginResultData.class);
                }
        );
    }

}
