/*
 * Enforces a per-app IP allow-list on a request context. It looks for an "ip" plugin on the
 * ability, then builds a lookup key from that plugin, the header's app code and this node's hirer
 * and cluster. It loads one stored row through the mapper and splits its comma-separated list to
 * test the caller's source address by exact string match. Every rejection and any unexpected
 * exception surfaces as an AbilityException carrying E_PLUGIN_ERROR. Returning normally lets the
 * request pass.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.plugin.mapper.WebAbilityPluginExtIpMapper;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("ipPluginService")
public class IpPluginService implements PluginA {
    private static final Logger log = LogManager.getLogger(IpPluginService.class);
    @Resource
    NodeInfoConfig nodeInfoConfig;
    @Resource(name = "webAbilityPluginExtIpMapper")
    WebAbilityPluginExtIpMapper abilityPluginExtIpMapper;
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        // The whole check sits in this try, so a missing ability, plugin list, header or log
        // header ends in the generic check-error below.
        try {
            // Only a plugin of type "ip" (any case) enables the check; without one, every request
            // passes.
            AbilityPluginBO abilityPluginBO = msgContext.getEsbAbility().getAbilityPluginBOList()
                    .stream()
                    .filter(bo -> "ip".equalsIgnoreCase(bo.getPluginType()))
                    .findAny()
                    .orElse(null);

            if (Objects.isNull(abilityPluginBO)) {
                log.debug("ip校验通过-未订购");
                return;
            }

            AppBO appBO = msgContext.getSelfDefHeader().getApp();
            // Without an app in the header the request is rejected.
            if(appBO == null){
                throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":IpPluginService >>> ip校验未通过-缺少应用信息"));
            }
            String appCode = appBO.getAppCode();

            AbilityPluginExtIpPO abilityPluginExtIpPO = new AbilityPluginExtIpPO();
            abilityPluginExtIpPO.setPluginId(abilityPluginBO.getPluginId());
            abilityPluginExtIpPO.setAppCode(appCode);
            abilityPluginExtIpPO.setAppHirerId(nodeInfoConfig.getHireId());
            abilityPluginExtIpPO.setClusterId(nodeInfoConfig.getClusterId());
            // The lookup key is the plugin, the app code and this node's hirer and cluster.
            abilityPluginExtIpPO = abilityPluginExtIpMapper.queryLimitOne(abilityPluginExtIpPO);

            // Subscribed but with no stored list, or an empty one, rejects every caller.
            if (abilityPluginExtIpPO == null || abilityPluginExtIpPO.getIpWhileList() == null || abilityPluginExtIpPO.getIpWhileList().length() == 0) {
                log.debug("ip校验未通过-不存在合法Ip");
                throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":IpPluginService >>> ip校验未通过-不存在合法Ip"));
            }

            String ip = msgContext.getTlogReqHeader().getFromIp();
            String[] ips = abilityPluginExtIpPO.getIpWhileList().split(",");
            if (!Arrays.asList(ips).contains(ip)) {
                log.debug("ip校验未通过-ip不合法-ip: " + ip);
                throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":IpPluginService >>> ip(" + ip + ")校验未通过-ip不合法"));
            }
            log.debug("ip校验通过-ip合法-ip: " + ip);
        } catch (AbilityException e) {
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            // Other exceptions are logged and replaced by a generic message, and the original
            // exception is not attached as a cause.
            log.error("IP校验未通过" + e);
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":IpPluginService >>> IP校验未通过-IP校验异常"));
        }
    }
}
