/*
 * Declares MyBatis operations on hparty check token rows, addressed by token id, by plugin id, or
 * by the pair of plugin id and orgid. Most methods return the row entity, but queryByDeployIds
 * maps its rows into SyncJdHpartyCheckTokenBO. queryAllTokenSize is the only statement with inline
 * SQL.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncJdHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface JdHpartyCheckTokenMapper {

    Long insertSelective(JdHpartyCheckTokenPO record);

    int insertRecords(@Param("records") List<JdHpartyCheckTokenPO> records);

    JdHpartyCheckTokenPO queryLimitOne(JdHpartyCheckTokenPO condition);

    List<JdHpartyCheckTokenPO> queryByHpartyCheckTokenIds(@Param("keys") List<Long> ids);

    List<JdHpartyCheckTokenPO> queryByCond(JdHpartyCheckTokenPO condition);

    JdHpartyCheckTokenPO queryByHpartyCheckTokenId(@Param("jdHpartyCheckTokenId") Long jdHpartyCheckTokenId);

    List<JdHpartyCheckTokenPO> queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * Returns a single row, so MyBatis raises an error when more than one row matches the plugin
     * id and orgid pair.
     */
    JdHpartyCheckTokenPO queryByPluginIdAndOrgid(@Param("pluginId") Long pluginId, @Param("orgid") String orgid);

    int deleteByPluginIdAndOrgid(@Param("pluginId") Long pluginId, @Param("orgid") String orgid);

    int updateHpartyCheckTokenByHpartyCheckTokenId(JdHpartyCheckTokenPO vo);

    int deleteHpartyCheckTokenByHpartyCheckTokenId(@Param("jdHpartyCheckTokenId") Long jdHpartyCheckTokenId);

    int deleteHpartyCheckTokenByIds(@Param("keys") List<Long> ids);

    void deleteByPluginId(@Param("pluginId") Long pluginId);

    List<SyncJdHpartyCheckTokenBO> queryByDeployIds(@Param("deployIds") List<Long> abilityPluginDeployIds);

    List<JdHpartyCheckTokenPO> queryAllScheduleTask();

    /**
     * Counts all rows in the table with no filter.
     */
    @Select("select count(1) from jd_hparty_check_token")
    int queryAllTokenSize();
}
