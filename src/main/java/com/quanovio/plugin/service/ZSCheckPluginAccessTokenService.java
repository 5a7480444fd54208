/*
 * Contract for issuing an access token without blocking: the parsed request goes in, and a Mono
 * later emits a ZSCheckPluginResultData.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.bo.ZSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.ZSCheckPluginResultData;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import reactor.core.publisher.Mono;

public interface ZSCheckPluginAccessTokenService {

    /**
     * Callers must handle the declared encoding and digest-algorithm exceptions, which can be
     * thrown when the method is called, before the Mono is returned.
     */
    Mono<ZSCheckPluginResultData> accessToken(final ZSCheckPluginAccessTokenReq req) throws UnsupportedEncodingException, NoSuchAlgorithmException;
}
