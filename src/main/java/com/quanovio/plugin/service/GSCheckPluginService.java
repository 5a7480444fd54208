/*
 * Gates each message for the "GSCheck" plugin. If that plugin is attached to the ability, the
 * request must carry a token and a supplierCode whose derived key holds a non-empty cache value.
 * Otherwise an AbilityException with code "pluginError_GCCheck" is thrown. The key comes from the
 * same GSCheckPluginKeyUtil.getTokenKey call the access-token service uses when storing, so a
 * token passes only while the entry written for it is still present.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.util.GSCheckPluginKeyUtil;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 鉴权插件
 */

@Service("GSCheckPluginService")
public class GSCheckPluginService implements PluginA {

    private static final Logger log = LogManager.getLogger(GSCheckPluginService.class);

    @Resource
    private CacheClient cacheClient;
    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        // The plugin type match is case-insensitive; when no entry matches, the method returns
        // without checking anything.
        AbilityPluginBO abilityPluginBO = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo -> "GSCheck".equalsIgnoreCase(bo.getPluginType())).findAny().orElse(null);
        if (Objects.isNull(abilityPluginBO)) {
            log.debug("国采认证插件-未订购");
            return;
        }

        //对token合法性校验
        Object reqObj = msgContext.getTlogReqHeader().getReqObj(msgContext);
        // Fields are read by name through reflection, so any request object exposing "token" and
        // "supplierCode" works; a non-String value fails the cast and lands in the generic catch.
        try {
            String token = (String) ReflectBeanValueUtil.getValue(reqObj, "token");
            if (StringUtils.isEmpty(token)) {
                log.debug("国采认证未通过-请求参数不合法（token）");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-请求参数不合法");
            }

            String supplierCode = (String) ReflectBeanValueUtil.getValue(reqObj, "supplierCode");
            if (StringUtils.isEmpty(supplierCode)) {
                log.debug("国采认证未通过-请求参数不合法（supplierCode）");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-请求参数不合法");
            }

            String key = GSCheckPluginKeyUtil.getTokenKey(token, nodeInfoConfig.getClusterId(), supplierCode);

            // Any empty cache result, such as null or an empty string, is treated as an expired
            // token.
            boolean b = ObjectUtils.isEmpty(cacheClient.get(key));
            if (b) {
                log.debug("国采认证未通过-token已失效");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-token已失效");
            }
        } catch (AbilityException e) {
            // Rethrown unchanged so the specific messages above are not replaced by the generic
            // one below.
            throw e;
        } catch (Exception e) {
            // Any other exception here is rethrown with the generic plugin-failure message.
            System.out.println(e.getMessage());
            throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>>  国采认证未通-插件执行失败");
        }
    }
}
