/*
 * Checks the token on an incoming request when the called ability has a "token" plugin attached,
 * and rejects the request otherwise. doService takes the app code from the header app or from the
 * JSON request body, according to the ability's appCodeSource. When JwtConfig enables it,
 * doService also checks the request timestamp against a time window. It then puts appCode,
 * transId, timestamp and the app's secret for this node's cluster into a sorted map. The token is
 * checked against that map by RSA with the app's public key when the plugin's JWT row has
 * enhancedValidation 1, and by MD5 otherwise. Every rejection or unexpected error leaves as an
 * AbilityException carrying E_PLUGIN_ERROR.
 */
package com.quanovio.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.plugin.config.JwtConfig;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;
import com.quanovio.plugin.util.MD5TokenUtil;
import com.quanovio.plugin.util.RSAUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service(value = "tokenPluginService")
public class TokenPluginService implements PluginA {

    private static final Logger log = LogManager.getLogger(TokenPluginService.class);

    @Resource
    NodeInfoConfig nodeInfoConfig;

    @Resource
    AbilityPluginJwtMapper abilityPluginJwtMapper;

    @Resource
    AppApi appApi;

    @Resource
    JwtConfig jwtConfig;

    @SuppressWarnings("all")
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            // findAny takes one plugin whose type is "token", ignoring case; if none is attached
            // the request passes with only a debug log.
            AbilityPluginBO abilityPluginBO = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo ->"token".equalsIgnoreCase(bo.getPluginType())).findAny().orElse(null);
            if (Objects.isNull(abilityPluginBO)) {
                log.debug("token校验插件-未订购");
                return;
            }
            AppBO appBO = msgContext.getSelfDefHeader().getApp();
            // Without an app in the header the request is rejected, unless the ability uses no token (appCodeSource 2).
            if (appBO == null) {
                if (Objects.equals(msgContext.getEsbAbility().getAppCodeSource(), 2)) {
                    return;
                }
                throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":TokenPluginService >>> Token校验未通过-缺少应用信息"));
            }
            String appCode = null;
            // 插件配置
            AbilityPluginJwtPO abilityPluginJwtPO = new AbilityPluginJwtPO();
            abilityPluginJwtPO.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
            // The JWT row may be absent; a null row is allowed here and makes the check below fall
            // back to MD5.
            abilityPluginJwtPO = abilityPluginJwtMapper.queryLimitOne(abilityPluginJwtPO);
            // appCode来源
            Integer appCodeSource = msgContext.getEsbAbility().getAppCodeSource();
            // appCodeSource is an Integer, so a null value throws when unboxed, and the generic
            // catch turns that into a plugin error.
            if(appCodeSource == 2){
                //不用Token方式
                return;
            }
            Map<String,String> reqParams = msgContext.getTlogReqHeader().getHeadersMap();
            // These header values may be null; they are put into the signing map unchanged.
            String transId = reqParams.get("transId");
            String timestamp = reqParams.get("timestamp");
            String token = reqParams.get("token");
            if(appCodeSource == 0){
                //从请求头获取
                appCode = appBO.getAppCode();
            } else {
                //从请求体获取
                TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
                Map req = json2Map(new String(tlogReqHeader.getReqData(), StandardCharsets.UTF_8));
                // String.valueOf turns a missing "appcode" key into the four-character string
                // "null", so the signature is then computed over that text.
                appCode = String.valueOf(req.get("appcode"));
            }
            if(jwtConfig.getTimestampEffect()) {
                long currentTime = System.currentTimeMillis();
                // timestamp must be a decimal count of epoch milliseconds; a missing or
                // non-numeric value throws and is wrapped below.
                long requestTime = Long.parseLong(timestamp);
                // validTime is compared against a millisecond difference, so it is in
                // milliseconds; abs() rejects future timestamps too, e.g. validTime 300000 rejects
                // a request stamped 10 minutes (600000 ms) early or late.
                if (Math.abs(currentTime - requestTime) > jwtConfig.getValidTime()) {
                    log.debug("Token校验未通过-token已失效");
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":TokenPluginService >>> Token校验未通过"));
                }
            }

            Long appId = appBO.getAppId();
            // The secret is looked up per app and per cluster of this node, so one app can have
            // different secrets on different clusters.
            AppSecretBO appSecretBO = appApi.selectByAppIdandClusterId(appId, nodeInfoConfig.getClusterId());
            //构建queryMap
            TreeMap<String, String> paramTreeMap = new TreeMap<String, String>();
            paramTreeMap.put("appCode", appCode);
            paramTreeMap.put("transId", transId);
            paramTreeMap.put("timestamp", timestamp);
            paramTreeMap.put("appSecret", appSecretBO.getAppSecret());
            // Only the value 1 selects RSA; a missing row, a null flag or any other value uses
            // MD5.
            if( abilityPluginJwtPO != null && abilityPluginJwtPO.getEnhancedValidation() != null
                    && abilityPluginJwtPO.getEnhancedValidation() == 1){
                //公私钥
                if (RSAUtils.verifySign(token, paramTreeMap, appSecretBO.getPublicSecrets())) {
                    log.debug("Token增强校验通过-token合法");
                } else {
                    log.debug("Token增强校验未通过-token不合法");
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":TokenPluginService >>> Token校验未通过"));
                }
            } else {
                //MD5
                if (MD5TokenUtil.verifySign(token, paramTreeMap)) { //token是否与计算出来的MD5一致
                    log.debug("Token校验通过-token合法");
                } else {
                    log.debug("Token校验未通过-token不合法");
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":TokenPluginService >>> Token校验未通过"));
                }
            }
        } catch (AbilityException e){
            // AbilityExceptions are rethrown as they are, so their specific code message is not
            // replaced by the generic wrapper below.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e){
            log.error("Token校验未通过-Token校验异常:{}", e);
            // Parse failures, null lookups and other runtime errors are wrapped, with their
            // message added to the rejection text.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":TokenPluginService >>> Token校验未通过" + e.getMessage()));
        }
    }

    @SuppressWarnings("unchecked")
    private Map json2Map(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The body must be a JSON object; an array or invalid JSON makes readValue throw
        // IOException, which doService wraps.
        Map<String, Object> map = objectMapper.readValue(json, Map.class);
        return map;
    }
}
