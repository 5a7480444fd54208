/*
 * Checks, as a PluginA step on a message context, whether a call carries a token known to Redis.
 * If the called ability has no subscribed plugin of type GSCheck, it returns without checking
 * anything. Otherwise it reads token and supplierCode from the request object by reflection and
 * builds a key from them plus the node's cluster id. It lets the call proceed only if that key
 * exists. Every rejection or failure ends in an AbilityException with code pluginError_GCCheck.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.config.zookeeper.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.plugin.util.GSCheckPluginKeyUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("GSCheckPluginService")
public class GSCheckPluginService implements PluginA {

    private static final Logger log = LogManager.getLogger(GSCheckPluginService.class);

    @Resource
    private StringRedisTemplate strRedisTemplate;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList();
        // The plugin type match ignores case, so "gscheck" also enables the check; findAny makes
        // duplicate entries act like one.
        AbilityPluginBO abilityPluginBO = abilityPluginBOList.stream().filter(bo -> "GSCheck".equalsIgnoreCase(bo.getPluginType())).findAny().orElse(null);
        if(Objects.isNull(abilityPluginBO)){
            log.debug("国采认证插件-未订购");
            return;
        }

        Object reqObj = msgContext.getTlogReqHeader().getReqObj(msgContext);
        try {
            // Fields are read by name from the request object; token is checked before
            // supplierCode, so a request lacking both reports the token message.
            String token = (String) ReflectBeanValueUtil.getValue(reqObj, "token");
            if(StringUtils.isEmpty(token)){
                log.debug("国采认证未通过-请求参数不合法（token）");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-请求参数不合法");
            }
            String supplierCode = (String) ReflectBeanValueUtil.getValue(reqObj, "supplierCode");
            if(StringUtils.isEmpty(supplierCode)){
                log.debug("国采认证未通过-请求参数不合法（supplierCode）");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-请求参数不合法");
            }
            // The key is derived from token, cluster id and supplier code; only the key's
            // existence is checked, and its stored value is never read.
            String key   = GSCheckPluginKeyUtil.getTokenKey(token, nodeInfoConfig.getClusterId(), supplierCode);
            Boolean b = strRedisTemplate.hasKey(key);
            if(!b){
                log.debug("国采认证未通过-token已失效");
                throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>> 国采认证未通过-token已失效");
            }
        } catch (AbilityException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AbilityException("pluginError_GCCheck", "GSCheckPluginService >>>  国采认证未通-插件执行失败");
        }
    }
}
