/*
 * Refreshes one stored access token for a routing config. It stamps the saved request body with a
 * fresh timestamp and grant type, then posts it to the configured token path as a JSON body or as
 * form fields. From the response it pulls the token and its lifetime through colon-separated field
 * paths. On success the record is marked running with a new expiry, saved through the mapper, and
 * copied into the cache under one key per cluster of each deployment the routing mapper lists. On
 * a non-200 status or any exception it is saved with state 2 instead, and one record object is
 * mutated in place by every step.
 */
package com.quanovio.plugin.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginContainHpartyCheckMapper;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.rsp.SyncContainHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginDataRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods and keeps no state; the caller passes in the mappers, APIs and cache
 * client on every call.
 */
public abstract class ContainTokenRefreshLogic {
    private static final Logger log = LogManager.getLogger(ContainTokenRefreshLogic.class);
    /**
     * @param containHpartyCheckTokenMapper         token  mapper接口
     * @param abilityPluginContainHpartyCheckMapper 路由信息接口
     * @param abilityPluginDeployApi abilityPluginDeployApi
     * @param pubSubRedisBaseClient pubSubRedisBaseClient
     * @param pluginContainHpartyCheckPO             路由信息对象
     * @param containHpartyCheckTokenPO              要刷新的token对象
     */
    public static void doLogic(ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper, AbilityPluginContainHpartyCheckMapper abilityPluginContainHpartyCheckMapper, AbilityPluginDeployApi abilityPluginDeployApi, PubSubRedisBaseClient pubSubRedisBaseClient, PluginContainHpartyCheckPO pluginContainHpartyCheckPO, ContainHpartyCheckTokenPO containHpartyCheckTokenPO, CacheClient cacheClient, PluginAPI pluginAPI) {
        // Plugin info is used only to build the name shown in the start and end log lines.
        PluginRspBO pluginBo = pluginAPI.getPluginInfo(pluginContainHpartyCheckPO.getPluginId());
        String abilityNameAll = pluginBo.getPluginName() + "|" + pluginBo.getPluginEname();

        log.info("########> {} <######### (..•˘_˘•..) ####### containTokenHPC ###### START", abilityNameAll);
        // This parsing and the two puts run before the try block, so an exception here reaches the
        // caller and the record's state is left unchanged.
        JSONObject jsonObject = JSON.parseObject(containHpartyCheckTokenPO.getReqMsg());
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Any timestamp or grant_type already in the saved message is overwritten, so each refresh
        // sends the current time.
        jsonObject.put("timestamp", now.format(ofPattern));
        jsonObject.put("grant_type", "access_token");

        Map<String, String> headerMap = new HashMap<>();
        // The configured token header value is sent as the Content-Type header.
        headerMap.put("Content-Type", pluginContainHpartyCheckPO.getTokenHeader());

        log.info("配置参数：{}", GsonUtil.toJson(pluginContainHpartyCheckPO));
        log.info("请求头：{}", GsonUtil.toJson(headerMap));
        try {
            // 0 为json  1为form-data
            if(pluginContainHpartyCheckPO.getCallProtocol() == 0){
                log.info("请求方式：doPostJson");
                log.info("请求报文：{}", GsonUtil.toJson(jsonObject));
                // The callback receives the HTTP status and the response body text; it returns
                // null on failure and the status on success.
                HpartyCheckHttpUtil.doPostJson(pluginContainHpartyCheckPO.getTokenPath().trim(), GsonUtil.toJson(jsonObject), (status, map) -> {
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, marks the record as failed.
                    if (status != 200) {
                        log.error("token刷新调用失败，token记录id: {}", GsonUtil.toJson(containHpartyCheckTokenPO));
                        updateErrorToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO);
                        return null;
                    }
                    log.info("token刷新成功:，返回状态{}", status);
                    try {
                        JSONObject tokenRsp = JSONObject.parseObject(map);
                        // The rule is a path of keys, walked through every segment but the last.
                        // Example: with rule "data:token" and body {"data":"{\"token\":\"abc\"}"}
                        // the loop runs once and parses the string under data, then the last key
                        // yields "abc". Each intermediate value must be a string holding JSON,
                        // because the cast to String throws otherwise, which ends in the error
                        // path.
                        List<String> tokenGetField = Arrays.stream(pluginContainHpartyCheckPO.getTokenRule().split(":")).collect(Collectors.toList());
                        for (int i = 0; i < tokenGetField.size() - 1; i++) {
                            tokenRsp = JSONObject.parseObject(String.valueOf(JSONObject.parseObject((String) tokenRsp.get(tokenGetField.get(i)))));
                        }
                        String token = tokenRsp.getString(tokenGetField.get(tokenGetField.size() - 1));
                        containHpartyCheckTokenPO.setAccessToken(token);

                        //计算token 过期时间
                        JSONObject expiresRsp = JSONObject.parseObject(map);
                        Long duration;
                        // Follows the same path walk as the token. A value found by this rule is
                        // used as milliseconds as-is, while the default branch converts seconds.
                        if (StringUtils.isNotBlank(pluginContainHpartyCheckPO.getExpiresRule())) {
                            List<String> expiresGetField = Arrays.stream(pluginContainHpartyCheckPO.getExpiresRule().split(":")).collect(Collectors.toList());
                            for (int i = 0; i < expiresGetField.size() - 1; i++) {
                                expiresRsp = JSONObject.parseObject(String.valueOf(JSONObject.parseObject((String) expiresRsp.get(expiresGetField.get(i)))));
                            }
                            duration = Long.parseLong(expiresRsp.getString(expiresGetField.get(expiresGetField.size() - 1)));
                        } else {
                            // Without a rule the response must have a JSON object under "result"
                            // carrying expires_in in seconds. For example, 7200 becomes 7,200,000
                            // ms, which is two hours.
                            expiresRsp = (JSONObject) expiresRsp.get("result");
                            duration = (expiresRsp.getLong("expires_in")) * 1000;
                        }
                        Date time = new Date();
                        // Expiry is the current time plus the duration in milliseconds.
                        updateToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO, new Date(time.getTime() + duration));
                        // The record is logged without accessToken, and the token itself only as
                        // its first four characters.
                        log.info("token刷新成功:，token记录:{}", toJsonWithoutToken(containHpartyCheckTokenPO));
                        log.info("token刷新成功:，token值:{}", StringUtils.left(token, 4) + "****");
                        // The cache is written only after the database update. If setRedis throws,
                        // the catch below saves state 2 over the state 1 just stored.
                        setRedis(abilityPluginContainHpartyCheckMapper, abilityPluginDeployApi, cacheClient, pluginContainHpartyCheckPO, containHpartyCheckTokenPO);
                    } catch (Exception e) {
                        log.error("token刷新错误:，token记录id:{}", GsonUtil.toJson(containHpartyCheckTokenPO));
                        updateErrorToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO);
                        return null;
                    }
                    return status;
                }, headerMap);
            } else {
                // The form endpoint takes string parameters, so the JSON body is converted to a
                // map of field name to string value.
                Map<String, String> paramsMap = JSON.parseObject(jsonObject.toJSONString(),
                        new TypeReference<Map<String, String>>(){});
                log.info("请求方式：doPostForm");
                log.info("请求报文：{}", GsonUtil.toJson(paramsMap));
                // Response handling here matches the JSON branch step for step; a change to one
                // branch needs the same change in the other.
                HttpUtil.doPost(pluginContainHpartyCheckPO.getTokenPath().trim(), (status, map) -> {
                    if (status != 200) {
                        log.error("token刷新调用失败，token记录id: {}", GsonUtil.toJson(containHpartyCheckTokenPO));
                        updateErrorToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO);
                        return null;
                    }
                    log.info("token刷新成功:，返回状态{}", status);
                    try {
                        JSONObject tokenRsp = JSONObject.parseObject(map);
                        List<String> tokenGetField = Arrays.stream(pluginContainHpartyCheckPO.getTokenRule().split(":")).collect(Collectors.toList());
                        for (int i = 0; i < tokenGetField.size() - 1; i++) {
                            tokenRsp = JSONObject.parseObject(String.valueOf(JSONObject.parseObject((String) tokenRsp.get(tokenGetField.get(i)))));
                        }
                        String token = tokenRsp.getString(tokenGetField.get(tokenGetField.size() - 1));
                        containHpartyCheckTokenPO.setAccessToken(token);

                        //计算token 过期时间
                        JSONObject expiresRsp = JSONObject.parseObject(map);
                        Long duration;
                        if (StringUtils.isNotBlank(pluginContainHpartyCheckPO.getExpiresRule())) {
                            List<String> expiresGetField = Arrays.stream(pluginContainHpartyCheckPO.getExpiresRule().split(":")).collect(Collectors.toList());
                            for (int i = 0; i < expiresGetField.size() - 1; i++) {
                                expiresRsp = JSONObject.parseObject(String.valueOf(JSONObject.parseObject((String) expiresRsp.get(expiresGetField.get(i)))));
                            }
                            duration = Long.parseLong(expiresRsp.getString(expiresGetField.get(expiresGetField.size() - 1)));
                        } else {
                            expiresRsp = (JSONObject) expiresRsp.get("result");
                            duration = (expiresRsp.getLong("expires_in")) * 1000;
                        }
                        Date time = new Date();
                        updateToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO, new Date(time.getTime() + duration));
                        log.info("token刷新成功:，token记录:{}", toJsonWithoutToken(containHpartyCheckTokenPO));
                        log.info("token刷新成功:，token值:{}", StringUtils.left(token, 4) + "****");
                        setRedis(abilityPluginContainHpartyCheckMapper, abilityPluginDeployApi, cacheClient, pluginContainHpartyCheckPO, containHpartyCheckTokenPO);
                    } catch (Exception e) {
                        log.error("token刷新错误:，token记录id:{}", GsonUtil.toJson(containHpartyCheckTokenPO));
                        updateErrorToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO);
                        return null;
                    }
                    return status;
                }, paramsMap);
            }
        } catch (Exception e) {
            // Catches exceptions raised by the HTTP call itself, outside the callback, and records
            // them as a failed refresh.
            log.error("token刷新失败:，token记录:{}", JSON.toJSONString(containHpartyCheckTokenPO), e);
            updateErrorToken(containHpartyCheckTokenMapper, containHpartyCheckTokenPO);
        } finally {
            // The end marker is logged on every path through the try, including failures.
            log.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END", abilityNameAll);
        }
    }

    /**
     * 更新token
     */
    private static void updateToken(ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper, ContainHpartyCheckTokenPO containHpartyCheckTokenPO, Date expiresIn) {
        // State 1 marks a successful refresh. The whole record is written by its id, including the
        // accessToken set by the caller.
        containHpartyCheckTokenPO.setIsRunning(1);
        containHpartyCheckTokenPO.setExpiresIn(expiresIn);
        containHpartyCheckTokenPO.setUpdateTime(new Date());
        containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPO);
    }

    /**
     * 记录错误token
     */
    private static void updateErrorToken(ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper, ContainHpartyCheckTokenPO containHpartyCheckTokenPO) {
        // State 2 marks a failed refresh; expiresIn is left untouched. If parsing failed after the
        // new token was set on the object, that token is saved along with state 2.
        containHpartyCheckTokenPO.setIsRunning(2);
        containHpartyCheckTokenPO.setUpdateTime(new Date());
        containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPO);
    }

    /**
     * 构建集群通知数据并记录日志
     */
    public static void noticeForData(AbilityPluginContainHpartyCheckMapper abilityPluginContainHpartyCheckMapper, AbilityPluginDeployApi abilityPluginDeployApi, PubSubRedisBaseClient pubSubRedisBaseClient, PluginContainHpartyCheckPO pluginContainHpartyCheckPO, ContainHpartyCheckTokenPO containHpartyCheckTokenPO) {

        // Uses every deploy id the routing mapper returns. An empty list or an empty deployment
        // lookup ends the method without building anything.
        List<Long> abilityPluginDeployIds = abilityPluginContainHpartyCheckMapper.queryAllDeployIds();
        if (abilityPluginDeployIds.size() > 0) {
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            if (abilityPluginDeployRspBOS == null || abilityPluginDeployRspBOS.size() == 0) {
                return;
            }
            // Holds one cluster id per deployment, so a cluster with several deployments appears
            // more than once.
            List<Long> clusterIds = abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).collect(Collectors.toList());
            PluginDataRspBO pluginDataRspBO = new PluginDataRspBO();
            pluginDataRspBO.setClusterIds(clusterIds);
            pluginDataRspBO.setPluginType("multiTokenHPC");
            pluginDataRspBO.setOpr("refresh");
            SyncContainHpartyCheckTokenBO syncContainHpartyCheckTokenBO = BeanMapper.map(containHpartyCheckTokenPO, SyncContainHpartyCheckTokenBO.class);
            pluginDataRspBO.setData(GsonUtil.toJson(syncContainHpartyCheckTokenBO));
            // The built notice is only logged at debug level here; pubSubRedisBaseClient is not
            // called.
            log.debug("集群通知:{}", JSON.toJSONString(pluginDataRspBO));
        }

    }

    /**
     * 按集群写入redis
     */
    public static void setRedis(AbilityPluginContainHpartyCheckMapper abilityPluginContainHpartyCheckMapper, AbilityPluginDeployApi abilityPluginDeployApi, CacheClient cacheClient, PluginContainHpartyCheckPO pluginContainHpartyCheckPO, ContainHpartyCheckTokenPO containHpartyCheckTokenPO) {

        // The record is mapped once, and that same value is written under every cluster key.
        List<Long> abilityPluginDeployIds = abilityPluginContainHpartyCheckMapper.queryAllDeployIds();
        SyncContainHpartyCheckTokenBO syncContainHpartyCheckTokenBO = BeanMapper.map(containHpartyCheckTokenPO, SyncContainHpartyCheckTokenBO.class);
        // Copies the call protocol from the routing config into the cached value, so a reader can
        // tell the JSON variant from the form variant.
        syncContainHpartyCheckTokenBO.setCallProtocol(pluginContainHpartyCheckPO.getCallProtocol());
        if (abilityPluginDeployIds.size() > 0) {
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            if (abilityPluginDeployRspBOS == null || abilityPluginDeployRspBOS.size() == 0) {
                return;
            }

            // Writes one key per cluster. Example: cluster 3, plugin 12, org 5 and appKey "k1"
            // give "atp-containTokenHPC-3-12-5-k1". A cluster listed twice is written twice with
            // the same value.
            abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).forEach(i -> {
                String key = "atp-containTokenHPC-" + i + "-" + containHpartyCheckTokenPO.getPluginId() + "-" + containHpartyCheckTokenPO.getOrgId() + "-" + containHpartyCheckTokenPO.getAppKey();
                String value = GsonUtil.toJson(syncContainHpartyCheckTokenBO);
                log.info("containTokenHPC Redis写入：{} -> {}", key, value);
                cacheClient.set(key, value);
            });
        }

    }

    /**
     * 记录序列化（不含accessToken）
     */
    private static String toJsonWithoutToken(ContainHpartyCheckTokenPO containHpartyCheckTokenPO) {
        // The filter drops the accessToken property by name, and every other property is still
        // serialized.
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().add("accessToken");
        return JSONObject.toJSONString(containHpartyCheckTokenPO, filter);
    }

}
