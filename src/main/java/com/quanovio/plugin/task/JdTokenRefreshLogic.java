/*
 * Refreshes one stored check token against the plugin's token endpoint. doLogic builds a
 * form-encoded POST whose parameters include an MD5 sign over the credentials and a timestamp. Its
 * callback either stores the new token and expiry with running state 1 or marks the record with
 * state 2. Only after a successful store does noticeForData collect the cluster ids of the bound
 * deployments and publish a refresh message through ZookeeperAPI. The notice maps the same token
 * object that was just updated, so it carries the new token and expiry.
 */
package com.quanovio.plugin.task;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginJdHpartyCheckMapper;
import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBO;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBO;
import com.quanovio.plugin.model.bo.rsp.SyncJdHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.ZookeeperAPI;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginDataRspBO;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;
import com.quanovio.portalcommon.util.JDToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class JdTokenRefreshLogic {

    private static final Logger log = LogManager.getLogger(JdTokenRefreshLogic.class);

    public static void doLogic(
            JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper,
            AbilityPluginJdHpartyCheckMapper abilityPluginJdHpartyCheckMapper,
            AbilityPluginDeployApi abilityPluginDeployApi,
            ZookeeperAPI zookeeperAPI,
            PluginJdHpartyCheckPO pluginJdHpartyCheckPO,
            JdHpartyCheckTokenPO jdToken){

        // Client id, secret and the other plugin settings come from the plugin record through
        // BeanMapper; user name and password come from the token record.
        RefreshTokenReqBO refreshTokenReqBO = BeanMapper.map(pluginJdHpartyCheckPO, RefreshTokenReqBO.class);
        refreshTokenReqBO.setUserName(jdToken.getUserName());
        refreshTokenReqBO.setUserPassword(jdToken.getUserPassword());

        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // One timestamp string, at second resolution, is used both in the timestamp parameter and
        // inside the sign, so the two always match.
        refreshTokenReqBO.setTimestamp(now.format(formatter));
        refreshTokenReqBO.setGrantType("access_token");

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");

        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("client_id", refreshTokenReqBO.getClientId());
            paramsMap.put("client_secret", refreshTokenReqBO.getClientSecret());
            paramsMap.put("username", refreshTokenReqBO.getUserName());
            paramsMap.put("grant_type", "access_token");
            paramsMap.put("timestamp", refreshTokenReqBO.getTimestamp());

            // The password is hashed once, and that hash is used both inside the sign and as the
            // password parameter, so the plain password is never added to the parameters.
            String password = JDToken.getMD5Str(refreshTokenReqBO.getUserPassword());
            // The sign concatenates secret, timestamp, client id, user name, hashed password,
            // grant type and the secret again, then takes the upper-cased MD5. Any change in this
            // order produces a different digest.
            String sign = refreshTokenReqBO.getClientSecret() + refreshTokenReqBO.getTimestamp()
                    + refreshTokenReqBO.getClientId() + refreshTokenReqBO.getUserName()
                    + password + "access_token" + refreshTokenReqBO.getClientSecret();

            sign = JDToken.getMD5Str(sign).toUpperCase();
            paramsMap.put("sign", sign);
            paramsMap.put("password", password);

            HttpUtil.doPost(pluginJdHpartyCheckPO.getTokenPath(),
                    (status, map) -> {
                        // Any non-200 status marks the record with error state 2 and skips both
                        // the update and the notice.
                        if (status != 200) {
                            log.error("token刷新调用失败，token记录id: {}", jdToken.getJdHpartyCheckTokenId());
                            updateErrorToken(jdHpartyCheckTokenMapper,jdToken);
                            return null;
                        }

                        RefreshTokenRspBO refreshTokenRspBO = GsonUtil.fromJson(map, RefreshTokenRspBO.class);
                        log.info("token刷新成功:，京东返回结果{}", GsonUtil.toJson(refreshTokenRspBO));
                        // A 200 response can still carry a failure flag in the body, and that case
                        // is handled the same way as a bad status.
                        if (!refreshTokenRspBO.isSuccess()) {
                            log.error("token刷新错误:，token记录id:{}", jdToken.getJdHpartyCheckTokenId());
                            updateErrorToken(jdHpartyCheckTokenMapper,jdToken);
                            return null;
                        }

                        // expires_in is multiplied by 1000 to get milliseconds; for example 7200
                        // becomes 7,200,000 ms, so the stored expiry falls two hours after the
                        // current time.
                        Long duration = refreshTokenRspBO.getResult().getExpires_in() * 1000L;
                        Date time = new Date();
                        String token = refreshTokenRspBO.getResult().getAccess_token();
                        // The token is set on the shared object before updateToken, so both the
                        // database row and the later notice carry it.
                        jdToken.setAccessToken(token);
                        updateToken(jdHpartyCheckTokenMapper,jdToken, new Date(time.getTime() + duration));

                        log.info("token刷新成功:，插件分区:{}",pluginJdHpartyCheckPO.getRegionCode());
                        log.info("token刷新成功:，token记录id:{}", jdToken.getJdHpartyCheckTokenId());
                        // the raw token value is not written to the log
                        log.info("token刷新成功:，token值:{}", token == null ? null : "******");
                        // The notice goes out only after the new token has been written.
                        noticeForData(
                                abilityPluginJdHpartyCheckMapper,
                                abilityPluginDeployApi,
                                zookeeperAPI,
                                pluginJdHpartyCheckPO,
                                jdToken);
                        return status;
                    }, paramsMap, headerMap);
        }catch (Exception e){
            // Any exception thrown inside this try block also marks the record with error state 2.
            log.error("token刷新失败:，token记录id:{}", jdToken.getJdHpartyCheckTokenId(), e);
            updateErrorToken(jdHpartyCheckTokenMapper,jdToken);
        }

    }

    /**
     * Marks the record as running (1), stores the computed expiry and update time, and writes the
     * object back by its token id.
     */
    private static void updateToken(
            JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper,
            JdHpartyCheckTokenPO jdHpartyCheckTokenPO,
            Date expiresIn){
        jdHpartyCheckTokenPO.setIsRunning(1);
        jdHpartyCheckTokenPO.setExpiresIn(expiresIn);
        jdHpartyCheckTokenPO.setUpdateTime(new Date());
        jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
    }

    /**
     * Sets only the error state (2) and the update time, so the write keeps the token and expiry
     * the object already held.
     */
    private static void updateErrorToken(JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper, JdHpartyCheckTokenPO jdHpartyCheckTokenPO){
        jdHpartyCheckTokenPO.setIsRunning(2);
        jdHpartyCheckTokenPO.setUpdateTime(new Date());
        jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
    }


    public static void noticeForData(
            AbilityPluginJdHpartyCheckMapper abilityPluginJdHpartyCheckMapper,
            AbilityPluginDeployApi abilityPluginDeployApi,
            ZookeeperAPI zookeeperAPI,
            PluginJdHpartyCheckPO pluginJdHpartyCheckPO,
            JdHpartyCheckTokenPO jdHpartyCheckTokenPO){
        // The mapper call takes no filter argument, and the size check expects it to return a list
        // rather than null.
        List<Long> abilityPluginDeployIds = abilityPluginJdHpartyCheckMapper.queryAllDeployIds();
        if(abilityPluginDeployIds.size() > 0) {
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS =
                    abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            if(abilityPluginDeployRspBOS != null && abilityPluginDeployRspBOS.size() != 0){
                //获取所有集群Id
                List<Long> clusterIds = abilityPluginDeployRspBOS.stream()
                        .map(AbilityPluginDeployRspBO::getClusterId)
                        .collect(Collectors.toList());

                PluginDataRspBO pluginDataRspBO = new PluginDataRspBO();
                pluginDataRspBO.setClusterIds(clusterIds);
                // The fixed plugin type and operation strings label this message as a token
                // refresh for the check plugin.
                pluginDataRspBO.setPluginType("jdHpartyCheck");
                pluginDataRspBO.setOpr("refresh");
                // Token fields come from the record just updated; the plugin record adds client id
                // and region code, and the result travels as a JSON string inside the outer JSON
                // message.
                SyncJdHpartyCheckTokenBO syncJdHpartyCheckTokenBO = BeanMapper.map(jdHpartyCheckTokenPO,SyncJdHpartyCheckTokenBO.class);
                syncJdHpartyCheckTokenBO.setClientId(pluginJdHpartyCheckPO.getClientId());
                syncJdHpartyCheckTokenBO.setRegionCode(pluginJdHpartyCheckPO.getRegionCode());
                pluginDataRspBO.setData(GsonUtil.toJson(syncJdHpartyCheckTokenBO));
                log.info("集群通知{}", JSONObject.toJSONString(pluginDataRspBO));
                zookeeperAPI.hpartyCheckPluginTokenNotice(JSONObject.toJSONString(pluginDataRspBO));
            }

        }
    }


}
