/*
 * Issues access tokens backed by Redis. It looks up the application by appKey and this node's
 * cluster id, and compares the request's appSecret with the MD5 of the stored secret. It then
 * stores a new random token key holding the application record as JSON. A per-application,
 * per-supplier index key points at the latest token key, and any token key it pointed at before is
 * deleted, so each appKey and supplier pair keeps one live token. An unknown app or wrong secret
 * maps to "99"; failures in the Redis chain map to "07".
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.config.zookeeper.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.plugin.bo.GSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.GSCheckPluginResultData;
import com.quanovio.plugin.util.GSCheckPluginKeyUtil;

import java.io.UnsupportedEncodingException;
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

    @Resource
    private ReactiveRedisTemplate<String, String> reactiveRedisTemplate;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Resource
    private AppApi appApi;

    @Override
    public Mono<GSCheckPluginResultData> accessToken(GSCheckPluginAccessTokenReq gsCheckPluginAccessTokenReq) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // A null result means no app with this appKey exists in this cluster; it gets the same
        // "99" message as a wrong secret, so the caller cannot tell the two apart.
        AppSecretBO appSecretBO = appApi.selectByAppCodeandClusterId(gsCheckPluginAccessTokenReq.getAppKey(), nodeInfoConfig.getClusterId());
        if (appSecretBO == null) {
            return Mono.just(GSCheckPluginResultData.error("99", "应用不合法"));
        }

        //校验请求中的appSecret是否为应用密钥的MD5值
        String appSecret = appSecretBO.getAppSecret();
        String appSecret_md5 = MD5Util.md5(appSecret);
        // The client sends the MD5 digest, not the plain secret, and equals is an exact match, so
        // the value must equal MD5Util's output character for character.
        if(!appSecret_md5.equals(gsCheckPluginAccessTokenReq.getAppSecret())){
            return Mono.just(GSCheckPluginResultData.error("99", "应用不合法"));
        }

        //生成token
        String token_new = UUID.randomUUID().toString().replaceAll("-","");
        // Built with the same key utility the token-check plugin uses, so a token is only
        // recognised there for the cluster and supplier code it was issued under.
        String key_new   = GSCheckPluginKeyUtil.getTokenKey(token_new, nodeInfoConfig.getClusterId(), gsCheckPluginAccessTokenReq.getSupplierCode());
        String value     = GsonUtil.toJson(appSecretBO);
        // The token entry lives 24 hours; b is false when Redis reports the write did not happen.
        return reactiveRedisTemplate.opsForValue().set(key_new, value, Duration.ofHours(24)).flatMap(
                        // 将当前新生成的token在redis保存的key，与该应用相关联---用于该应用接入新的token，替换老的
                        b -> {
                            if(b){
                                StringBuilder sb = new StringBuilder();
                                // Example: appKey A1 and supplier S9 give the index key
                                // gs_check_plugin_redis_token_key_A1_S9.
                                sb.append("gs_check_plugin_redis_token_key_");
                                sb.append(gsCheckPluginAccessTokenReq.getAppKey());
                                sb.append("_");
                                sb.append(gsCheckPluginAccessTokenReq.getSupplierCode());
                                String tokenKey = sb.toString();
                                // 查询redis中key，与该应用相关联的token，之前是否存在值。如果存在，把相关联的key-value移除
                                reactiveRedisTemplate.opsForValue().get(tokenKey).subscribe(s -> {
                                    if(!StringUtils.isEmpty(s)){
                                        reactiveRedisTemplate.delete(s).subscribe();
                                    }
                                });
                                // 将当前新生成的token在redis保存的key，与该应用相关联---用于该应用接入新的token，替换老的
                                return reactiveRedisTemplate.opsForValue().set(tokenKey, key_new, Duration.ofHours(25)).flatMap(
                                        b1 -> {
                                            if(b1){
                                                return Mono.just(GSCheckPluginResultData.success(token_new));
                                            }else{
                                                return Mono.just(GSCheckPluginResultData.error("07", "操作失败，请重试！"));
                                            }
                                        }
                                );
                            }else{
                                return Mono.just(GSCheckPluginResultData.error("07", "操作失败，请重试！"));
                            }
                        }
                    ).onErrorResume(
                        e -> {
                            // Any error in either Redis write becomes code "07" instead of
                            // reaching the handler.
                            e.printStackTrace();
                            return Mono.just(GSCheckPluginResultData.error("07", "操作失败，请重试！"));
                        }
        );
    }

}
