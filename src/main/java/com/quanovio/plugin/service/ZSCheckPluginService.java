/*
 * Plugin step that enforces a token check on an ability only when the ability has subscribed a
 * plugin of type ZSCheck. It reads a token field from the request object and builds the same
 * cluster-scoped key used when tokens are issued. The call is rejected when the cache holds
 * nothing for that key. Every rejection is raised as an AbilityException with code
 * pluginError_ZCCheck.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.util.ZSCheckPluginKeyUtil;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service("ZSCheckPluginService")
public class ZSCheckPluginService implements PluginA {

    private static final Logger log = LogManager.getLogger(ZSCheckPluginService.class);

    @Resource
    private CacheClient cacheClient;
    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        // 判断能力是否订阅了校验插件
        AbilityPluginBO abilityPluginBO = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo -> "ZSCheck".equalsIgnoreCase(bo.getPluginType())).findAny().orElse(null);
        if (Objects.isNull(abilityPluginBO)) {
            log.debug("山东政采认证插件-未订购");
            return;
        }

        Object reqObj = msgContext.getTlogReqHeader().getReqObj(msgContext);
        try {
            // The token is read by field name via reflection. A non-String value fails the cast
            // and ends in the generic catch below.
            String token = (String) ReflectBeanValueUtil.getValue(reqObj, "token");
            if (StringUtils.isEmpty(token)) {
                log.debug("山东政采未通过-请求参数不合法（token）");
                throw new AbilityException("pluginError_ZCCheck", "token_expired，山东政采未通过-请求参数不合法");
            }
            String key = ZSCheckPluginKeyUtil.getTokenKey(token, nodeInfoConfig.getClusterId());
            // A null or empty cached value counts as an expired token.
            boolean b = ObjectUtils.isEmpty(cacheClient.get(key));
            if (b) {
                log.debug("山东政采未通过-token已失效");
                throw new AbilityException("pluginError_ZCCheck", "token_expired，山东政采未通过-token已失效");
            }
        } catch (AbilityException e) {
            // Rethrown as-is so that the generic catch does not replace its specific message.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AbilityException("pluginError_ZCCheck", "token_expired，山东政采未通-插件执行失败");
        }
    }
}
