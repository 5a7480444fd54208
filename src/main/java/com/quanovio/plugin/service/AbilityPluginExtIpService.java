/*
 * Service contract for plugin IP extension rows. Most methods mirror mapper operations keyed by a
 * pluginIpId, a list of them, or a condition PO. queryIpWhiteList and qryIpListPage return rows
 * with app and cluster names added. addPluginExt and modPluginExt validate a SaveExtIpReqBO before
 * writing and report success through RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.AbilityPluginExtIpReqBO;
import com.quanovio.plugin.model.bo.req.SaveExtIpReqBO;
import com.quanovio.plugin.model.bo.rsp.AbilityPluginExtIpRspBO;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginExtIpService {

    public Long insertSelective(AbilityPluginExtIpPO abilityPluginExtIpPO);

    public int insertRecords(@Param("records") List<AbilityPluginExtIpPO> records);

    public AbilityPluginExtIpPO queryLimitOne(AbilityPluginExtIpPO abilityPluginExtIpPO);

    public List<AbilityPluginExtIpPO> queryByPluginIpIds(@Param("keys") List<Long> pluginIpIds);

    public List<AbilityPluginExtIpPO> queryByCond(AbilityPluginExtIpPO abilityPluginExtIpPO);

    public AbilityPluginExtIpPO queryByPluginIpId(@Param("pluginIpId") Long pluginIpId);

    public int updateAbilityPluginExtIpByPluginIpId(AbilityPluginExtIpPO abilityPluginExtIpPO);

    public int deleteAbilityPluginExtIpByPluginIpId(@Param("pluginIpId") Long pluginIpId);

    public int deleteAbilityPluginExtIpByIds(@Param("keys") List<Long> pluginIpIds);

    /**
     * Fetches rows for the plugin and cluster limited to the codes in appBOList, and names each
     * row's app from that same list.
     */
    public List<AbilityPluginExtIpRspBO> queryIpWhiteList(Long pluginId, Long clusterId, List<AppBO> appBOList);

    public RspBO<RspPage<AbilityPluginExtIpRspBO>> qryIpListPage(AbilityPluginExtIpReqBO reqBo);

    public AbilityPluginExtIpRspBO queryPluginExtInfo(Long pluginIpId);

    public RspBO<Boolean> addPluginExt(SaveExtIpReqBO saveExtIpReq);

    /**
     * Refuses a change that would give a second row the same plugin, app and cluster.
     */
    public RspBO<Boolean> modPluginExt(SaveExtIpReqBO param);
}
