/*
 * Handles the ability side of the containTokenHPC plugin type: binding and unbinding an ability
 * plugin deployment, and refreshing tokens on demand. handleAdd and handleDelete write and remove
 * rows keyed by abilityPluginDeployId. handleTokenRefresh reads each plugin's config and token
 * rows, then passes one running token per enabled plugin to ContainTokenRefreshService. Add
 * failures are rethrown as ZTBusinessException, while refresh failures come back as an error
 * RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginContainHpartyCheckMapper;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.po.AbilityPluginContainHpartyCheckPO;
import com.quanovio.plugin.task.refresh.ContainTokenRefreshService;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.Map;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Component
@PluginTypeHandlerType(value = "containTokenHPC",position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class AbilityContainHpartyCheckHandler extends AbstractPluginHandler<Object> {

    @Resource
    AbilityPluginContainHpartyCheckMapper abilityPluginContainHpartyCheckMapper;
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    @Resource
    PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;
    @Resource
    ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;
    @Autowired
    private ContainTokenRefreshService containTokenRefreshService;

    @Transactional
    @Override
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        try{
            Map<String,Object> objectMap = (Map)object;
            log.warn("插入绑定部署关系{}", objectMap);
            // Each value is joined with an empty string before parsing, so a missing key becomes
            // the text null and fails with NumberFormatException, which the catch wraps; a value
            // of 12, as number or string, parses to 12.
            Long abilityPluginDeployId = Long.parseLong(objectMap.get("abilityPluginDeployId") + "");
            Long pluginId = Long.parseLong(objectMap.get("pluginId") + "");
            AbilityPluginContainHpartyCheckPO abilityPluginContainHpartyCheckPO = new AbilityPluginContainHpartyCheckPO();
            abilityPluginContainHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
            abilityPluginContainHpartyCheckMapper.insertSelective(abilityPluginContainHpartyCheckPO);
            return RspBO.success(true);
        }catch (Exception e){
            // Every failure, including a failed cast of the argument to Map, is logged and
            // rethrown keeping only its message.
            log.error(e.getMessage(),e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO<Object> handleDelete(Object object) {
        // The argument must be a Long deploy id; any other type throws ClassCastException, which
        // is not caught here.
        Long abilityPluginDeployId=(Long)object;
        abilityPluginContainHpartyCheckMapper.deleteHpartyCheckByPluginDeployId(abilityPluginDeployId);
        return RspBO.success(true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public RspBO handleTokenRefresh(Object data) throws ZTBusinessException {
        try {
            // 将数据转换为 TokenRefreshBo
            com.quanovio.atp.base.model.TokenRefreshBo tokenRefreshBo = 
                com.quanovio.portalcommon.util.GsonUtil.fromJson(com.quanovio.portalcommon.util.GsonUtil.toJson(data), 
                    com.quanovio.atp.base.model.TokenRefreshBo.class);
            
            java.util.List<Long> pluginIds = tokenRefreshBo.getPluginIds();
            
            // A null or empty id list ends the call early with a success message, before any
            // mapper is queried.
            if (pluginIds == null || pluginIds.isEmpty()) {
                return RspBO.success("无需要刷新的插件");
            }

            // 遍历所有要刷新的插件
            for (Long pluginId : pluginIds) {
                // 查询插件配置
                com.quanovio.plugin.model.po.PluginContainHpartyCheckPO pluginPo = 
                    pluginContainHpartyCheckMapper.queryByPluginId(pluginId);
                
                // Ids with no config row, or a taskSwitch other than 1, are skipped without error.
                if (pluginPo == null || pluginPo.getTaskSwitch() != 1) {
                    continue;
                }

                // 查询该插件下的所有 token
                com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO tokenPo = 
                    new com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO();
                tokenPo.setPluginId(pluginId);

                java.util.List<com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO> tokenPoList = 
                    containHpartyCheckTokenMapper.queryByCond(tokenPo);
                
                // 遍历所有 token，刷新正在运行的
                for (com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO containTokenPo : tokenPoList) {
                    // 只处理正在运行的账号（isRunning = 1 或 2）
                    if (containTokenPo.getIsRunning() != 1 && containTokenPo.getIsRunning() != 2) {
                        continue;
                    }
                    
                    // Only the first token with isRunning 1 or 2 is refreshed, and the break then
                    // leaves the token loop; e.g. tokens with isRunning 0, 2, 1 refresh only the
                    // second. A plugin whose tokens are all idle gets no refresh.
                    containTokenRefreshService.doLogic(pluginPo, containTokenPo);
                    log.info("插件:{} token刷新完成!", pluginId);
                    break; // 每个插件只需要刷新一次 token
                }
            }

            return RspBO.success("刷新完成");
        } catch (Exception e) {
            // Any failure stops the loop over the remaining plugins and is reported as an error
            // response instead of being thrown.
            log.error("token刷新失败", e);
            return RspBO.error("刷新失败：" + e.getMessage());
        }
    }
}
