/*
 * Stores, updates, deletes and displays the JWT binding rows that the "token" plugin keeps for
 * each ability plugin deployment, through AbilityPluginJwtMapper. handleAdd inserts a row holding
 * only the deployment id, audit fields and enhanced validation off. handleModify later fills in
 * the timestamp, transaction id and token paths for one or more deployments, and handleDelete
 * removes the row by deployment id. handleGetAbilityPlugin builds the edit form data, returning
 * the modify endpoint path with step NEXT, whereas handleModify answers with step END. The add,
 * modify and delete handlers log any failure inside their try block and rethrow it as
 * ZTBusinessException with the original message.
 */
package com.quanovio.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.bo.req.AbilityPluginJwtBO;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.QryPluginJsonService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 点令牌插件
 */
@Component
@PluginTypeHandlerType(value = "token", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class TokenPluginHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LogManager.getLogger(TokenPluginHandler.class);

    private static final String URL = "/ability/updatePluginToken";
    private static final String TITLE = "jwt绑定关系扩展信息";
    private static final String COMPONENT_TYPE = "plugin-binding-jwt";

    @Resource
    private QryPluginJsonService qryPluginJsonService;

    @Value("classpath:static/data/ability-plugin-token.json")
    private org.springframework.core.io.Resource tokenJson;

    @Resource
    private AbilityPluginJwtMapper abilityPluginJwtMapper;

    @Override
    public RspBO handleAdd(Object o) throws ZTBusinessException {
        try {
            // The user id is parsed inside the try, so a missing or non-numeric id surfaces as
            // ZTBusinessException.
            Long userId = Long.valueOf(UserHolder.getUserId());
            log.debug("TokenPluginHandler.handleAdd：" + o);
            Map<String, Object> objectMap = (Map<String, Object>) o;
            // Concatenating with "" turns a missing key into the text "null", which Long.valueOf
            // rejects below; that NumberFormatException is rethrown as ZTBusinessException.
            String abilityPluginDeployId = objectMap.get("abilityPluginDeployId") + "";
            //token插件入库
            AbilityPluginJwtPO abilityPluginJwtPO = new AbilityPluginJwtPO();
            abilityPluginJwtPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
            abilityPluginJwtPO.setCreateTime(new Date());
            abilityPluginJwtPO.setUpdateTime(new Date());
            abilityPluginJwtPO.setCreateUserId(userId);
            abilityPluginJwtPO.setUpdateUserId(userId);
            // New bindings start with enhanced validation off (0), and the path fields stay unset
            // until handleModify fills them.
            abilityPluginJwtPO.setEnhancedValidation(0);
            abilityPluginJwtMapper.insertSelective(abilityPluginJwtPO);
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * 修改token插件的jwt绑定信息
     *
     * @param o
     * @return
     */
    @Transactional(rollbackFor = ZTBusinessException.class)
    @Override
    public RspBO handleModify(Object o) throws ZTBusinessException {
        // Unlike in handleAdd, this parse runs outside the try, so a bad user id propagates as its
        // own exception rather than as ZTBusinessException.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            log.debug("PriorityPluginHandler.handleModify：" + o);
            AbilityPluginJwtBO abilityPluginJwtBO = (AbilityPluginJwtBO) o;
            // The three path fields and the deploy id list must all be present before any update
            // runs.
            ValidBatchUtils.isNotEmpty(abilityPluginJwtBO, "timestampPath", "transIdPath", "tokenPath", "abilityPluginDeployIds");
            for (Long abilityPluginDeployId : abilityPluginJwtBO.getAbilityPluginDeployIds()) {
                // A fresh PO is mapped from the request for each deploy id, so every listed
                // deployment receives the same paths and only the deploy id differs.
                AbilityPluginJwtPO abilityPluginJwtPO = BeanMapper.map(abilityPluginJwtBO, AbilityPluginJwtPO.class);
                abilityPluginJwtPO.setAbilityPluginDeployId(abilityPluginDeployId);
                abilityPluginJwtPO.setUpdateTime(new Date());
                abilityPluginJwtPO.setUpdateUserId(userId);
                //默认增强模式关闭
                abilityPluginJwtPO.setEnhancedValidation(0);
                // The catch below rethrows everything as ZTBusinessException, the rollbackFor
                // type, so a failure on a later id also rolls back the updates already made for
                // earlier ids in this call.
                abilityPluginJwtMapper.updateAbilityPluginJwtByAbilityPluginDeployId(abilityPluginJwtPO);
            }
            return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     *
     * @param o 是abilityPluginDeployId
     * @return
     * @throws ZTBusinessException
     */
    @Override
    public RspBO handleDelete(Object o) throws ZTBusinessException {
        try {
            // The argument must be a Long; any other type raises ClassCastException, which is
            // rethrown as ZTBusinessException.
            Long abilityPluginDeployId = (Long) o;
            abilityPluginJwtMapper.deleteAbilityPluginJwtByPluginDeployId(abilityPluginDeployId);
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        log.debug("查询jwt插件信息");
        qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, tokenJson);
        Map jsonMap = Maps.newHashMap();
        jsonMap.put("pluginName", abilityPluginReqBO.getPluginName());
        jsonMap.put("abilityName", abilityPluginReqBO.getAbilityName());
        // For a Long, StringUtils.isEmpty is true only for null, so this branch runs whenever a
        // deployment id is given and loads that deployment's existing binding.
        if (!StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId())) {
            AbilityPluginJwtPO abilityPluginJwtPO = new AbilityPluginJwtPO();
            abilityPluginJwtPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
            AbilityPluginJwtPO abilityPluginJwtPO1 = abilityPluginJwtMapper.queryLimitOne(abilityPluginJwtPO);
            jsonMap.put("timestampPath", abilityPluginJwtPO1.getTimestampPath());
            jsonMap.put("transIdPath", abilityPluginJwtPO1.getTransIdPath());
            jsonMap.put("tokenPath", abilityPluginJwtPO1.getTokenPath());
            jsonMap.put("enhancedValidation", abilityPluginJwtPO1.getEnhancedValidation());
            List<Long> abilityPluginDeployIds = Lists.newArrayList();
            abilityPluginDeployIds.add(abilityPluginReqBO.getAbilityPluginDeployId());
            // Narrows the request's id list to this single deployment, so paramMap below carries
            // exactly the id being edited.
            abilityPluginReqBO.setAbilityPluginDeployIds(abilityPluginDeployIds);
        } else {
            // Without a deployment id the form starts blank with enhanced validation off, and
            // paramMap keeps whatever id list the request already held.
            jsonMap.put("timestampPath", "");
            jsonMap.put("transIdPath", "");
            jsonMap.put("tokenPath", "");
            jsonMap.put("enhancedValidation", 0);
        }
        Map paramMap = Maps.newHashMap();
        paramMap.put("abilityPluginDeployIds", abilityPluginReqBO.getAbilityPluginDeployIds());
        // Packages the form values with the title, the modify endpoint path and the component
        // type; the step code here is NEXT, whereas handleModify returns END.
        AbilityPluginRspBO abilityPluginRspBO = new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap, jsonMap, COMPONENT_TYPE);
        return RspBO.success(abilityPluginRspBO);
    }
}
