/*
 * Handles the "multiTokenHPC" plugin at the ability extension point. handleAdd stores a binding
 * row for an ability plugin deployment, and handleDelete removes rows by that deployment id.
 * handleTokenRefresh walks the requested plugin ids. For each plugin whose configuration row has
 * its task switch on, it looks up the token row for the request's orgId. It then hands both rows,
 * with the injected mappers and clients, to MultiTokenRefreshLogic.doLogic, which does the
 * refresh.
 */
package com.quanovio.plugin.service;

import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.model.TokenRefreshBo;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.AbilityPluginMultiHpartyCheckMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.po.AbilityPluginMultiHpartyCheckPO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.plugin.task.MultiTokenRefreshLogic;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Component
@PluginTypeHandlerType(
        value = "multiTokenHPC",
        position = ExtensionPointPositionEnum.ABILITY_POSITION
)
public class AbilityMultiHpartyCheckHandler extends AbstractPluginHandler<Object> {
    private static final Logger log = LogManager.getLogger(AbilityMultiHpartyCheckHandler.class);
    private static final String URL = "/ability/updatePluginHpartyCheck";
    private static final String TITLE = "落地校验绑定关系扩展信息";
    private static final String COMPONENT_TYPE = "plugin-binding-luodi";
    @Resource
    AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper;
    /**
     * This API, like cacheClient, constantBaseVersion and pluginAPI, is used here only as an
     * argument to MultiTokenRefreshLogic.doLogic.
     */
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;

    @Resource
    PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    @Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    @Autowired
    CacheClient cacheClient;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Resource
    PluginAPI pluginAPI;

    @Transactional
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        try {
            // The argument must be a Map. Anything else fails this cast, and like every exception
            // in the block it is logged and rethrown as ZTBusinessException with the same message.
            Map<String, Object> objectMap = (Map<String, Object>) object;
            // Appending "" turns the value into text first. A Long or Integer 42 becomes "42" and
            // parses to 42, while a missing key becomes "null" and fails parseLong with
            // NumberFormatException.
            Long abilityPluginDeployId = Long.parseLong(objectMap.get("abilityPluginDeployId") + "");
            // A missing or non-numeric pluginId fails the add the same way, before any row is
            // written.
            Long pluginId = Long.parseLong(objectMap.get("pluginId") + "");

            // Only the deploy id is set on the new row, and success(true) is returned without
            // looking at the mapper's result.
            AbilityPluginMultiHpartyCheckPO abilityPluginMultiHpartyCheckPO = new AbilityPluginMultiHpartyCheckPO();
            abilityPluginMultiHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
            abilityPluginMultiHpartyCheckMapper.insertSelective(abilityPluginMultiHpartyCheckPO);

            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO<Object> handleDelete(Object object) {
        // The argument must already be a Long. There is no try block here, so a failed cast or a
        // mapper error goes straight to the caller.
        Long abilityPluginDeployId = (Long) object;
        abilityPluginMultiHpartyCheckMapper.deleteHpartyCheckByPluginDeployId(abilityPluginDeployId);
        return RspBO.success(true);
    }

    /**
     * 触发刷新token
     * 1. 根据pluginId 查到扩展点配置信息
     * 2. 开启任务的插件才执行刷新
     * 3. 根据pluginId 和 orgId 去token表中查到对应的数据，存在则进行刷新
     */
    @Override
    public RspBO handleTokenRefresh(Object data) throws ZTBusinessException {
        // Any exception ends the loop and is reported as an error response. This includes
        // getTaskSwitch throwing when the switch is null; a plugin with no configuration row is
        // skipped. Plugins refreshed before that point stay refreshed.
        try {
            // Writing the input out with Gson and reading it back turns whatever object arrives,
            // such as a Map, into a TokenRefreshBo with pluginIds and orgId.
            TokenRefreshBo tokenRefreshBo = GsonUtil.fromJson(GsonUtil.toJson(data), TokenRefreshBo.class);
            for (Long pluginId : tokenRefreshBo.getPluginIds()) {
                // 扩展信息表中查询
                PluginMultiHpartyCheckPO entity = new PluginMultiHpartyCheckPO();
                entity.setPluginId(pluginId);
                // The probe holds only pluginId. The returned row carries the task switch and is
                // later passed to doLogic as the plugin's configuration.
                entity = pluginMultiHpartyCheckMapper.queryLimitOne(entity);
                if (entity != null && entity.getTaskSwitch().equals(AdminConstants.Switch.ON)) {
                    // 刷新数据
                    MultiHpartyCheckTokenPO tokenPo = isExist(pluginId, tokenRefreshBo.getOrgId());
                    // isExist gives back nothing for a plugin with no token row for this orgId.
                    // ObjectUtils.isEmpty treats null as empty, so such plugins are skipped
                    // without error.
                    if (!ObjectUtils.isEmpty(tokenPo)) {
                        MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper, abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion, entity, tokenPo, cacheClient, pluginAPI);
                        log.info("插件:{}  orgId:{} 刷新完成!", entity.getPluginId(), tokenRefreshBo.getOrgId());
                    }
                }
            }
            return RspBO.success("刷新完成");
        } catch (Exception e) {
            return RspBO.error("刷新失败：" + e.getMessage());
        }
    }

    /**
     * Returns the token row for the pluginId and orgId pair rather than a boolean; the caller
     * treats an empty result as no row.
     */
    private MultiHpartyCheckTokenPO isExist(Long pluginId, String orgId) {
        MultiHpartyCheckTokenPO hpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
        hpartyCheckTokenPO.setPluginId(pluginId);
        hpartyCheckTokenPO.setOrgId(orgId);
        return multiHpartyCheckTokenMapper.queryLimitOne(hpartyCheckTokenPO);
    }
}
