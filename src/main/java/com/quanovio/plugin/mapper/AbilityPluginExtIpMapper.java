package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncAbilityPluginExtIpBO;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginExtIpMapper {

    /**
     * 插入不为空的字段
     * @param bo
     * @return
     */
    Long insertSelective(AbilityPluginExtIpPO bo);

    /**
     * 增加条目
     * @param records 多条
     * @return
     */
    int insertRecords(@Param("records")List<AbilityPluginExtIpPO> records);

    /**
     * 按条件查询一条
     * @param bo bo
     * @return AbilityPluginExtIpPO
     */
    AbilityPluginExtIpPO queryLimitOne(AbilityPluginExtIpPO bo);

    /**
     * 批量查询
     * @param keys
     * @return
     */
    List<AbilityPluginExtIpPO> queryByPluginIpIds(@Param("keys") List<Long> keys);

    /**
     * 查询
     * @return
     */
    List<AbilityPluginExtIpPO> queryByCond(AbilityPluginExtIpPO bo);

    /**
     * 根据ID查询
     *
     * @param pluginIpId pluginIpId
     * @return AbilityPluginExtIpPO
     */
    AbilityPluginExtIpPO queryByPluginIpId(@Param("pluginIpId") Long pluginIpId);

    /**
     * 根据ID更新
     *
     * @param bo
     * @return int
     */
    int updateAbilityPluginExtIpByPluginIpId(AbilityPluginExtIpPO bo);

    /**
     * 根据ID删除
     *
     * @param pluginIpId pluginIpId
     * @return int
     */
    int deleteAbilityPluginExtIpByPluginIpId(@Param("pluginIpId") Long pluginIpId);

    /**
     * 根据IDS删除
     *
     * @param keys List<Long>
     * @return int
     */
    int deleteAbilityPluginExtIpByIds(@Param("keys") List<Long> keys);

    /**
     * 按插件、集群和应用编码查询ip白名单
     */
    List<AbilityPluginExtIpPO> queryIpWhiteList(@Param("pluginId") Long pluginId, @Param("clusterId") Long clusterId,
                                                @Param("appCodes") List<String> appCodes);

    /**
     * 根据插件ID批量查询外置调用ip
     * @param pluginIds
     * @return List<SyncAbilityPluginExtIpBO>
     */
    List<SyncAbilityPluginExtIpBO> queryPluginExtIpByPluginIds(@Param("pluginIds") List<Long> pluginIds);

    int deleteEntityByPluginIds(@Param("keys") List<Long> keys);
}
