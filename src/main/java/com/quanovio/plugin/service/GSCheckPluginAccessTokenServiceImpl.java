/*
 * Issues an access token for an app. It looks up the app by appKey and cluster, checks that the
 * request's appSecret equals the MD5 of the stored secret, then writes two Redis entries. The
 * token key from GSCheckPluginKeyUtil.getTokenKey maps to the app's JSON for 24 hours. An index
 * key, REDIS_TOKEN_KEY_PREFIX + appKey + "_" + supplierCode, maps to the latest token key for 25
 * hours so the previous token can be found and removed. GSCheckPluginService later validates
 * requests by looking up the same token key.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.plugin.bo.GSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.GSCheckPluginResultData;
import com.quanovio.plugin.util.GSCheckPluginKeyUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

@Service
public class GSCheckPluginAccessTokenServiceImpl implements GSCheckPluginAccessTokenService {

    /**
     * redis操作客户端
     */
    @Resource
    private ReactiveRedisTemplate<String,String> reactiveRedisTemplate;
    @Resource
    private NodeInfoConfig nodeInfoConfig;
    @Resource
    private AppApi appApi;

    @Override
    public Mono<GSCheckPluginResultData> accessToken(GSCheckPluginAccessTokenReq accessTokenReq) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        AppSecretBO appSecretBO = appApi.selectByAppCodeandClusterId(accessTokenReq.getAppKey(), nodeInfoConfig.getClusterId());
        if (appSecretBO == null) {
            return Mono.just(GSCheckPluginResultData.error("99", "应用不合法"));
        }
        String appSecret = appSecretBO.getAppSecret();
        // The client must send the MD5 of the secret, not the secret itself; MessageDigest.isEqual
        // then compares the UTF-8 bytes of the two strings.
        String appSecret_md5 = MD5Util.md5(appSecret);
        String reqAppSecret = accessTokenReq.getAppSecret();
        if (appSecret_md5 == null || reqAppSecret == null
                || !MessageDigest.isEqual(appSecret_md5.getBytes(StandardCharsets.UTF_8), reqAppSecret.getBytes(StandardCharsets.UTF_8))){
            return Mono.just(GSCheckPluginResultData.error("99", "应用不合法"));
        }

        // A random UUID with its four dashes removed, giving 32 hex characters.
        String token_new = UUID.randomUUID().toString().replaceAll("-","");

        //组装key
        String key_new = GSCheckPluginKeyUtil.getTokenKey(token_new, nodeInfoConfig.getClusterId(), accessTokenReq.getSupplierCode());

        //把appSecretBo 转化成 String类型
        String value = GsonUtil.toJson(appSecretBO);

        //保存value到redis中
        return reactiveRedisTemplate.opsForValue().set(key_new, value,Duration.ofHours(24)).flatMap(b -> {
            // b is the result of the first SET; false falls through to the "07" failure at the
            // bottom.
            if (b){
            StringBuilder sb = new StringBuilder(GSCheckPluginKeyUtil.REDIS_TOKEN_KEY_PREFIX);
            sb.append(accessTokenReq.getAppKey()).append('_').append(accessTokenReq.getSupplierCode());

            //将token保存到redis中，为了方便删除旧的token
            String tokenKey = sb.toString();

            //在redis中查找oldToken
            reactiveRedisTemplate.opsForValue().get(tokenKey).subscribe(s -> {
                // This runs in its own subscription on the index lookup, so the returned Mono does
                // not wait for it. s is an earlier token key, e.g.
                // "gs_check_plugin_redis_token_<oldToken>_7_S1", and deleting it makes the old
                // token fail validation.
                if (!StringUtils.isEmpty(s)){
                    //如果该oldToken在redis中存在，则将其删除
                    reactiveRedisTemplate.delete(s).subscribe();
                }
            });

            //将生成的key存入到redis的tokenKey中
            return reactiveRedisTemplate.opsForValue().set(tokenKey, key_new, Duration.ofHours(25)).flatMap(b1 -> {
                // b1 reports whether the index now points at key_new; only then is the new token
                // returned to the caller.
                if (b1){
                    return Mono.just(GSCheckPluginResultData.success(token_new));
                }
                return Mono.just(GSCheckPluginResultData.error("07", "操作失败，请重试！"));
            });
        }

        return Mono.just(GSCheckPluginResultData.error("07", "操作失败，请重试！"));
        }).onErrorResume(e -> {
            // Any Redis error anywhere in the chain becomes the same "07" result instead of an
            // error signal.
            System.out.println(e.getMessage());
            return Mono.just(GSCheckPluginResultData.error("07","操作失败，请重试！"));
        });
    }
}
