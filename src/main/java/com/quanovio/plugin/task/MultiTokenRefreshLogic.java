/*
 * Refreshes one account's access token against a token endpoint, records the result on its token
 * row, and on success writes the new token into the cache once per cluster. doLogic builds the
 * request from the token record and the plugin's config row. It then posts either JSON or a signed
 * form, depending on the plugin's call protocol. Both response callbacks follow the same path: a
 * failure marks the record with status 2, while a success stores the token and its expiry with
 * status 1 and then calls setRedis. noticeForData builds a cluster-wide refresh message from the
 * same records.
 */
package com.quanovio.plugin.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.enums.CallProtocolEnum;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginMultiHpartyCheckMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBO;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBO;
import com.quanovio.plugin.model.bo.rsp.SyncMultiHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.plugin.util.MultiTokenUtil;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginDataRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.util.DateUtil;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds static steps only: callers pass every mapper, client and record in, so no state is kept
 * between calls.
 */
public abstract class MultiTokenRefreshLogic {

    private final static Logger log = LogManager.getLogger(MultiTokenRefreshLogic.class);

    /**
     * multiTokenPO is changed in place (token, status, expiry, update time), so the caller sees
     * the refreshed values after the call returns.
     */
    public static void doLogic(MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper,
                               AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper,
                               AbilityPluginDeployApi abilityPluginDeployApi, ConstantBaseVersion constantBaseVersion,
                               PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO, MultiHpartyCheckTokenPO multiTokenPO, CacheClient cacheClient,
                               PluginAPI pluginAPI) {

        // This lookup and the request mapping below run before the try, so an exception here goes
        // to the caller and the record's status is left as it was.
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginMultiHpartyCheckPO.getPluginId());
        String abilityNameAll = pluginRspBO.getPluginName() + "|" + pluginRspBO.getPluginEname();
        log.info("########> {} <######### (..•˘_˘•..) ####### multiTokenHPC ###### START" , abilityNameAll);
        // 构造refreshTokenReqBO对象
        RefreshTokenReqBO refreshTokenReqBO = BeanMapper.map(multiTokenPO, RefreshTokenReqBO.class);
        // 刷新token
        LocalDateTime now = LocalDateTime.now();
        // The timestamp has second precision in the JVM's local zone, and the same string is sent
        // and also used in the form signature.
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        refreshTokenReqBO.setTimestamp(now.format(ofPattern));
        // The grant type is fixed; the form branch repeats the same literal in its parameters and
        // in its signature string.
        refreshTokenReqBO.setGrantType("access_token");
        Map<String, String> headerMap = new HashMap<>();
        // Content-Type comes from the plugin's configured token header; this map is passed only to
        // the JSON call.
        headerMap.put("Content-Type", pluginMultiHpartyCheckPO.getTokenHeader());
        log.info("配置参数：插件id {}", pluginMultiHpartyCheckPO.getPluginId());
        log.info("请求头：{}", GsonUtil.toJson(headerMap));
        try {
            // post-json方式
            if (pluginMultiHpartyCheckPO.getCallProtocol() == 0) {
                // callProtocol 0 selects the JSON body; any other value falls through to the
                // signed form branch.
                log.info("请求方式：doPostJson");
                log.info("请求报文：clientId={}, username={}", refreshTokenReqBO.getClientId(), refreshTokenReqBO.getUserName());
                // The whole request object is serialized as the JSON body, and the callback
                // receives the HTTP status and the response body.
                HpartyCheckHttpUtil.doPostJson(multiTokenPO.getTokenPath().trim(), GsonUtil.toJson(refreshTokenReqBO), (status, map) -> {
                    // Any status other than 200 marks the record as failed and skips the cache
                    // write; the callback returns null instead of the status.
                    if (status != 200) {
                        log.error("token刷新调用失败，token记录id: {}", multiTokenPO.getHpartyCheckTokenId());
                        updateErrorToken(multiHpartyCheckTokenMapper, multiTokenPO);
                        return null;
                    }
                    // A 200 response can still report failure through its success flag, which gets
                    // the same error handling as a bad status.
                    RefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, RefreshTokenRspBO.class);
                    log.info("token刷新成功:，返回结果success={}", refreshTokenRspBO.isSuccess());
                    // 判断返回结果是否成功
                    if (!refreshTokenRspBO.isSuccess()) {
                        log.error("token刷新错误:，token记录id:{}", multiTokenPO.getHpartyCheckTokenId());
                        updateErrorToken(multiHpartyCheckTokenMapper, multiTokenPO);
                        return null;
                    } else {
                        // 更新二方授权化token
                        Long duration = refreshTokenRspBO.getResult().getExpires_in() * 1000L;
                        // expires_in is treated as seconds and turned into milliseconds: for
                        // example, 7200 becomes 7,200,000 ms, so the stored expiry is two hours
                        // after this moment.
                        Date time = new Date();
                        String token = refreshTokenRspBO.getResult().getAccess_token();
                        multiTokenPO.setAccessToken(token);
                        // The token is set on the record before updateToken and setRedis, so both
                        // the row and the cache entries carry the new value.
                        updateToken(multiHpartyCheckTokenMapper, multiTokenPO, new Date(time.getTime() + duration));
                        log.info("token刷新成功:，插件分区:{}", pluginMultiHpartyCheckPO.getRegionCode());
                        log.info("token刷新成功:，token记录id:{}", multiTokenPO.getHpartyCheckTokenId());
                    }
                    // 写入缓存
                    setRedis(abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, cacheClient, constantBaseVersion, pluginMultiHpartyCheckPO, multiTokenPO);
                    // Returned only after the row update and the cache write have both finished.
                    return status;
                }, headerMap);
            } else {
                // post-form方式
                Map<String, String> paramsMap = new HashMap<>();
                // 构造签名
                paramsMap.put("client_id", refreshTokenReqBO.getClientId());
                // The client secret is sent as a plain form field and also wraps both ends of the
                // signature string.
                paramsMap.put("client_secret", refreshTokenReqBO.getClientSecret());
                paramsMap.put("username", refreshTokenReqBO.getUserName());
                paramsMap.put("grant_type", "access_token");
                paramsMap.put("timestamp", refreshTokenReqBO.getTimestamp());
                // The password is hashed once, and that hashed value is both sent as the password
                // field and used inside the signature.
                String password = MultiTokenUtil.getMD5Str(refreshTokenReqBO.getUserPassword());
                // The signature is built in a fixed order: secret, timestamp, clientId, username,
                // hashed password, the grant type, then the secret again. With secret S, timestamp
                // T, id C, user U and hashed password P, the string is S T C U P access_token S.
                String sign = refreshTokenReqBO.getClientSecret() + refreshTokenReqBO.getTimestamp() + refreshTokenReqBO.getClientId() +
                        refreshTokenReqBO.getUserName() + password + "access_token" + refreshTokenReqBO.getClientSecret();
                // The signature is hashed and then upper-cased, so the request carries it in
                // capitals.
                sign = MultiTokenUtil.getMD5Str(sign).toUpperCase();
                paramsMap.put("sign", sign);
                paramsMap.put("password", password);
                log.info("请求方式：doPostForm");
                log.info("请求报文：clientId={}, username={}", refreshTokenReqBO.getClientId(), refreshTokenReqBO.getUserName());
                // The form call takes no header map, so the configured token header has no effect
                // in this branch.
                HttpUtil.doPost(multiTokenPO.getTokenPath().trim(), (status, map) -> {
                    if (status != 200) {
                        log.error("token刷新调用失败，token记录id: {}", multiTokenPO.getHpartyCheckTokenId());
                        updateErrorToken(multiHpartyCheckTokenMapper, multiTokenPO);
                        return null;
                    }
                    RefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, RefreshTokenRspBO.class);
                    log.info("token刷新成功:，返回结果success={}", refreshTokenRspBO.isSuccess());
                    // 判断返回结果是否成功
                    if (!refreshTokenRspBO.isSuccess()) {
                        log.error("token刷新错误:，token记录id:{}", multiTokenPO.getHpartyCheckTokenId());
                        updateErrorToken(multiHpartyCheckTokenMapper, multiTokenPO);
                        return null;
                    } else {
                        // 更新二方授权化token
                        Long duration = refreshTokenRspBO.getResult().getExpires_in() * 1000L;
                        // Same expiry rule as the JSON branch: expires_in seconds become
                        // milliseconds, added to the current time.
                        Date time = new Date();
                        String token = refreshTokenRspBO.getResult().getAccess_token();
                        multiTokenPO.setAccessToken(token);
                        updateToken(multiHpartyCheckTokenMapper, multiTokenPO, new Date(time.getTime() + duration));
                        log.info("token刷新成功:，插件分区:{}", pluginMultiHpartyCheckPO.getRegionCode());
                        log.info("token刷新成功:，token记录id:{}", multiTokenPO.getHpartyCheckTokenId());
                    }
                    // 写入缓存
                    setRedis(abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, cacheClient, constantBaseVersion, pluginMultiHpartyCheckPO, multiTokenPO);
                    return status;
                }, paramsMap);
            }
        } catch (Exception e) {
            // Covers any exception that reaches this point, including parse or mapper errors in a
            // callback if it runs on this thread. The record is then marked as failed.
            log.error("token刷新失败:，token记录id:{}", multiTokenPO.getHpartyCheckTokenId(), e);
            updateErrorToken(multiHpartyCheckTokenMapper, multiTokenPO);
            return;
        } finally {
            // The END marker is logged on every path through the try, including the early return
            // from the catch.
            log.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END", abilityNameAll);
        }
    }

    /**
     * 更新token
     */
    private static void updateToken(MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper, MultiHpartyCheckTokenPO multiHpartyCheckTokenPO, Date expiresIn) {
        // Status 1 means the token is usable. The refresh's own columns are updated by its id.
        multiHpartyCheckTokenPO.setIsRunning(1);
        // expiresIn holds the absolute expiry time computed by the caller, not a duration.
        multiHpartyCheckTokenPO.setExpiresIn(expiresIn);
        multiHpartyCheckTokenPO.setUpdateTime(new Date());
        // Only a five-field copy is passed to the update, so fields carried over from the plugin
        // row are not included in the object written by id.
        multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(refreshed(multiHpartyCheckTokenPO));
    }

    /**
     * 更新token状态
     */
    private static void updateErrorToken(MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper, MultiHpartyCheckTokenPO multiHpartyCheckTokenPO) {
        // Status 2 marks a failed refresh; the token and expiry already on the record are passed
        // along unchanged.
        multiHpartyCheckTokenPO.setIsRunning(2);
        multiHpartyCheckTokenPO.setUpdateTime(new Date());
        multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(refreshed(multiHpartyCheckTokenPO));
    }

    /**
     * The refresh's own columns of a record: its client id, secret, token path and region may have
     * been read from the plugin's row, and the account keeps only its own.
     */
    private static MultiHpartyCheckTokenPO refreshed(MultiHpartyCheckTokenPO multiHpartyCheckTokenPO) {
        // A new object is used, so the caller's record keeps all its other fields. The copy holds
        // only id, token, status, expiry and update time, and every other field is left null.
        MultiHpartyCheckTokenPO refreshed = new MultiHpartyCheckTokenPO();
        refreshed.setHpartyCheckTokenId(multiHpartyCheckTokenPO.getHpartyCheckTokenId());
        refreshed.setAccessToken(multiHpartyCheckTokenPO.getAccessToken());
        refreshed.setIsRunning(multiHpartyCheckTokenPO.getIsRunning());
        refreshed.setExpiresIn(multiHpartyCheckTokenPO.getExpiresIn());
        refreshed.setUpdateTime(multiHpartyCheckTokenPO.getUpdateTime());
        return refreshed;
    }

    /**
     * 集群通知
     */
    public static void noticeForData(AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper,
                                     AbilityPluginDeployApi abilityPluginDeployApi, PubSubRedisBaseClient pubSubRedisBaseClient,
                                     PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO, MultiHpartyCheckTokenPO multiHpartyCheckTokenPO) {
        // 找到所有插件的部署id
        List<Long> abilityPluginDeployIds = abilityPluginMultiHpartyCheckMapper.queryAllDeployIds();
        // With no deploy ids, nothing is built.
        if (abilityPluginDeployIds.size() > 0) {
            // 调用接口获取deploy所在clusterid
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            // A null or empty deploy list from the API also ends the method without building a
            // message.
            if (abilityPluginDeployRspBOS != null && abilityPluginDeployRspBOS.size() != 0) {
                // One cluster id is taken per deploy entry, so two deploys in the same cluster
                // give that id twice.
                List<Long> clusterIds = abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).collect(Collectors.toList());
                // 构建通知消息
                PluginDataRspBO pluginDataRspBO = new PluginDataRspBO();
                pluginDataRspBO.setClusterIds(clusterIds);
                pluginDataRspBO.setPluginType("multiTokenHPC");
                pluginDataRspBO.setOpr("refresh");
                SyncMultiHpartyCheckTokenBO syncMultiHpartyCheckTokenBO = BeanMapper.map(multiHpartyCheckTokenPO, SyncMultiHpartyCheckTokenBO.class);
                // The client id and region come from the plugin row and overwrite whatever was
                // mapped from the token record.
                syncMultiHpartyCheckTokenBO.setClientId(pluginMultiHpartyCheckPO.getClientId());
                syncMultiHpartyCheckTokenBO.setRegionCode(pluginMultiHpartyCheckPO.getRegionCode());
                pluginDataRspBO.setData(GsonUtil.toJson(syncMultiHpartyCheckTokenBO));
                // The assembled message is serialized with fastjson and written at debug level.
                log.debug("集群通知:{}", JSON.toJSONString(pluginDataRspBO));
            }
        }
    }

    /**
     * 刷新redis缓存
     */
    public static void setRedis(AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper,
                                AbilityPluginDeployApi abilityPluginDeployApi, CacheClient cacheClient, ConstantBaseVersion constantBaseVersion,
                                PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO, MultiHpartyCheckTokenPO multiHpartyCheckTokenPO) {
        // 集群缓存处理
        List<Long> abilityPluginDeployIds = abilityPluginMultiHpartyCheckMapper.queryAllDeployIds();
        // 构建同步数据
        SyncMultiHpartyCheckTokenBO syncMultiHpartyCheckTokenBO = BeanMapper.map(multiHpartyCheckTokenPO, SyncMultiHpartyCheckTokenBO.class);
        // The region and call protocol come from the plugin row and replace any values mapped from
        // the token record.
        syncMultiHpartyCheckTokenBO.setRegionCode(pluginMultiHpartyCheckPO.getRegionCode());
        syncMultiHpartyCheckTokenBO.setCallProtocol(pluginMultiHpartyCheckPO.getCallProtocol());
        // With no deploy ids, or no deploy entries returned, no cache entry is written.
        if (abilityPluginDeployIds.size() > 0) {
            // 调用接口获取deploy所在clusterid
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            if (abilityPluginDeployRspBOS != null && abilityPluginDeployRspBOS.size() != 0) {
                List<Long> clusterIds = abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).collect(Collectors.toList());
                // One entry is written per cluster id. With cluster 3, plugin 10, org 20 and
                // region R1, the key is the ATP prefix followed by multiTokenHPC-3-10-20-R1. A
                // repeated cluster id writes the same key again.
                clusterIds.forEach(i -> {
                    // 缓存key
                    String key = constantBaseVersion.getATP() + "multiTokenHPC-" + i + "-" + multiHpartyCheckTokenPO.getPluginId() + "-" + multiHpartyCheckTokenPO.getOrgId() + "-" + pluginMultiHpartyCheckPO.getRegionCode();
                    // 缓存值
                    AbilityRedisTokenDataBo abilityRedisTokenDataBo = new AbilityRedisTokenDataBo();
                    // getPluginId is dereferenced here, so the token record must carry a plugin id
                    // for the cache write to succeed.
                    abilityRedisTokenDataBo.setPluginId(syncMultiHpartyCheckTokenBO.getPluginId().toString());
                    abilityRedisTokenDataBo.setClientId(syncMultiHpartyCheckTokenBO.getClientId());
                    // Fields with no meaning for this token type are written as empty strings
                    // rather than left null, so they appear in the JSON value.
                    abilityRedisTokenDataBo.setClientSecret("");
                    abilityRedisTokenDataBo.setAccName("");
                    // The numeric call protocol is stored as its enum label, not as the number.
                    abilityRedisTokenDataBo.setCallProtocol(CallProtocolEnum.getEumByValue(syncMultiHpartyCheckTokenBO.getCallProtocol()).getLabel());
                    abilityRedisTokenDataBo.setTokenPath("");
                    abilityRedisTokenDataBo.setToken(syncMultiHpartyCheckTokenBO.getAccessToken());
                    abilityRedisTokenDataBo.setRefreshInterval("");
                    abilityRedisTokenDataBo.setTokenPosition(0);
                    // The write time has millisecond formatting, so entries for different clusters
                    // may show slightly different times.
                    abilityRedisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));
                    abilityRedisTokenDataBo.setHsn("");
                    abilityRedisTokenDataBo.setOrgId(syncMultiHpartyCheckTokenBO.getOrgId());
                    abilityRedisTokenDataBo.setCompanyName("");
                    abilityRedisTokenDataBo.setRegionCode(syncMultiHpartyCheckTokenBO.getRegionCode());
                    abilityRedisTokenDataBo.setAppends("");
                    String value = GsonUtil.toJson(abilityRedisTokenDataBo);
                    // Each refresh overwrites the previous value under the same key, so the cache
                    // holds only the latest token for a cluster, plugin, org and region.
                    cacheClient.set(key, value);
                });
            }
        }
    }
}
