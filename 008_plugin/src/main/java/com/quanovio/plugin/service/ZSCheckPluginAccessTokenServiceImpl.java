/*
 * Issues access tokens. It looks up the app by its code (username) in this cluster, checks an MD5
 * signature, and stores a fresh token in Redis under a cluster-scoped key whose value is the app
 * record as JSON. A per-app index key then points at the newest token key, so the token key issued
 * before it gets deleted. ZSCheckPluginService checks tokens through the same key format.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.config.zookeeper.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.plugin.bo.ZSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.ZSCheckPluginResultData;
import com.quanovio.plugin.util.ZSCheckPluginKeyUtil;

import java.io.UnsupportedEncodingException;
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

/**
 * 校验应用签名并生成 access_token
 **/
@Service
public class ZSCheckPluginAccessTokenServiceImpl implements ZSCheckPluginAccessTokenService {

    @Resource
    private ReactiveRedisTemplate<String, String> reactiveRedisTemplate;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Resource
    private AppApi appApi;


    @Override
    public Mono<ZSCheckPluginResultData> accessToken(final ZSCheckPluginAccessTokenReq req)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        //1、查询应用是否存在
        AppSecretBO appSecretBO = appApi.selectByAppCodeandClusterId(req.getUsername(), nodeInfoConfig.getClusterId());
        // An unknown app and a bad signature return the same message, so the caller cannot tell
        // them apart.
        if(appSecretBO == null){
            return Mono.just(ZSCheckPluginResultData.error("应用不合法"));
        }
        //获取secret
        String appSecret = appSecretBO.getAppSecret();

        //2、验证签名
        StringBuilder signO = new StringBuilder();
        // The signed text is username + secret + timestamp + secret. For username a, secret s and
        // timestamp 1 it is md5 of "as1s", compared case-sensitively with the sign field.
        signO.append(req.getUsername());
        signO.append(appSecret);
        signO.append(req.getTimestamp());
        signO.append(appSecret);

        String sign = MD5Util.md5(signO.toString());
        if (!sign.equals(req.getSign())) {
            return Mono.just(ZSCheckPluginResultData.error("应用不合法"));
        }

        //3、校验合法后，生成新token
        String token_new = UUID.randomUUID().toString().replaceAll("-", "");
        String key_new = ZSCheckPluginKeyUtil.getTokenKey(token_new, nodeInfoConfig.getClusterId());
        String value = GsonUtil.toJson(appSecretBO);

        // The expiry reported to the caller is now plus 12 hours, the same as the Redis TTL of the
        // token key.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR, 12);

        //存到Redis中
        return reactiveRedisTemplate
                .opsForValue()
                .set(key_new, value, Duration.ofHours(12L))
                .flatMap(b -> {
                    // b is false when Redis did not store the token key, and the caller then gets
                    // a retry message.
                    if (b) {
                        StringBuilder sb = new StringBuilder("zs_check_plugin_redis_token_key_");
                        sb.append(req.getUsername());
                        String tokenKey = sb.toString();
                        //删除该应用之前的token
                        reactiveRedisTemplate.opsForValue().get(tokenKey).subscribe(s -> {
                            if (!StringUtils.isEmpty(s)) {
                                reactiveRedisTemplate.delete(s).subscribe();
                            }
                        });
                        // The index key lives 13 hours, one hour longer than any token key it
                        // names.
                        return reactiveRedisTemplate.opsForValue().set(tokenKey, key_new, Duration.ofHours(13)).flatMap(b1 -> {
                            if (b1) {
                                return Mono.just(ZSCheckPluginResultData.success(token_new, cal.getTime()));
                            } else {
                                return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));
                            }
                        });
                    }
                    return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));

                }).onErrorResume((e) -> {
                    e.printStackTrace();
                    return Mono.just(ZSCheckPluginResultData.error("操作失败，请重试！"));
                });

    }

}
