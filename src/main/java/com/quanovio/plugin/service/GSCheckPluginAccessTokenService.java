package com.quanovio.plugin.service;

import com.quanovio.plugin.bo.GSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.GSCheckPluginResultData;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import reactor.core.publisher.Mono;

/**
 * 通过鉴权
 */
public interface GSCheckPluginAccessTokenService {

    /**
     * 通过鉴权
     */
    Mono<GSCheckPluginResultData> accessToken(GSCheckPluginAccessTokenReq gsCheckPluginAccessTokenReq) throws UnsupportedEncodingException, NoSuchAlgorithmException;

}
