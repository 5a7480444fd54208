/*
 * Issues access tokens. It looks up the caller's app secret for this cluster, checks an MD5
 * signature, then stores a random token in Redis for twelve hours. A per-user index key points at
 * the latest token key so that the previous token can be removed. A success result is returned
 * only after both Redis writes report true. Redis errors resolve to an error result instead of an
 * error signal.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.plugin.bo.ZSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.ZSCheckPluginResultData;
import com.quanovio.plugin.util.ZSCheckPluginKeyUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

@Service
public class ZSCheckPluginAccessTokenServiceImpl implements ZSCheckPluginAccessTokenService {

    @Resource
    private ReactiveRedisTemplate<String, String> reactiveRedisTemplate;
    @Resource
    private NodeInfoConfig nodeInfoConfig;
    @Resource
    private AppApi appApi;

    @Override
    public Mono<ZSCheckPluginResultData> accessToken(ZSCheckPluginAccessTokenReq req) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The request username serves as the app code. An app unknown to this cluster is rejected
        // before any signature work.
        AppSecretBO appSecretBO = appApi.selectByAppCodeandClusterId(req.getUsername(), nodeInfoConfig.getClusterId());
        if (appSecretBO == null) {
            return Mono.just(ZSCheckPluginResultData.error("应用不合法"));
        }
        String appSecret = appSecretBO.getAppSecret();

        // The signed text is username + secret + timestamp + secret. For username u, secret k and
        // timestamp t, the MD5 is taken over "uktk".
        StringBuilder signO = new StringBuilder();
        signO.append(req.getUsername());
        signO.append(appSecret);
        signO.append(req.getTimestamp());
        signO.append(appSecret);
        String sign = MD5Util.md5(signO.toString());
        String reqSign = req.getSign();
        // A missing signature is rejected. Otherwise the two byte arrays are compared in full,
        // regardless of where they first differ.
        if (reqSign == null || !MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), reqSign.getBytes(StandardCharsets.UTF_8))) {
            return Mono.just(ZSCheckPluginResultData.error("应用不合法"));
        }

        // Removing the four hyphens from the 36-character UUID leaves 32 hex characters.
        String token_new = UUID.randomUUID().toString().replaceAll("-", "");
        String key_new = ZSCheckPluginKeyUtil.getTokenKey(token_new, nodeInfoConfig.getClusterId());
        // The whole app secret record is stored as the token's value.
        String value = GsonUtil.toJson(appSecretBO);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The expiry reported to the caller is now plus twelve hours, matching the Redis TTL
        // below.
        cal.add(Calendar.HOUR, 12);
        return reactiveRedisTemplate.opsForValue().set(key_new, value, Duration.ofHours(12)).flatMap(b -> {
            if (b) {
                StringBuilder sb = new StringBuilder();
                sb.append("zs_check_plugin_redis_token_key_");
                sb.append(req.getUsername());
                String tokenKey = sb.toString();
                // remove the user's previous token before storing the new one
                reactiveRedisTemplate.opsForValue().get(tokenKey).subscribe(s -> {
                    if (!StringUtils.isEmpty(s)) {
                        reactiveRedisTemplate.delete(s).subscribe();
                    }
                });
                // The index entry lives one hour longer than the token itself.
                return reactiveRedisTemplate.opsForValue().set(tokenKey, key_new, Duration.ofHours(13)).flatMap(b1 -> {
                    if (b1) {
                        return Mono.just(ZSCheckPluginResultData.success(token_new, cal.getTime()));
                    } else {
                        return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));
                    }
                });
            } else {
                return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));
            }
        }).onErrorResume(e -> {
            e.printStackTrace();
            return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));
        });
    }
}
