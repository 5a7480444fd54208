package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncMultiHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.MultiHpartyCheckTokenVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Statements for multi_hparty_check_token rows. Rows are addressed by token id, by pluginId, or by
 * pluginId together with orgId. insertRecords and the gateway's statements below work on the
 * gateway's synced copy of the table.
 */
public interface MultiHpartyCheckTokenMapper {

    /**
     * 插入
     */
    Long insertSelective(MultiHpartyCheckTokenPO cond);

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<MultiHpartyCheckTokenPO> recordList);

    /**
     * 查询单条
     */
    MultiHpartyCheckTokenPO queryLimitOne(MultiHpartyCheckTokenPO cond);

    /**
     * 批量查询
     */
    List<MultiHpartyCheckTokenPO> queryByHpartyCheckTokenIds(@Param("keys") List<Long> idList);

    /**
     * 按条件查询多笔
     */
    List<MultiHpartyCheckTokenPO> queryByCond(MultiHpartyCheckTokenPO record);

    MultiHpartyCheckTokenPO queryByHpartyCheckTokenId(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    List<MultiHpartyCheckTokenPO> queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * The result is a single PO, so at most one row per pluginId and orgId pair may match. MyBatis
     * throws if the select returns more than one row.
     */
    MultiHpartyCheckTokenPO queryByPluginIdAndOrgid(@Param("pluginId") Long pluginId, @Param("orgId")String orgId);

    int deleteByPluginIdAndOrgid(@Param("pluginId")Long pluginId, @Param("orgId")String orgId);

    /**
     * 根据主键更新
     */
    int updateHpartyCheckTokenByHpartyCheckTokenId(MultiHpartyCheckTokenPO updateRecord);

    int deleteHpartyCheckTokenByHpartyCheckTokenId(@Param("hpartyCheckTokenId")Long hpartyCheckTokenId);

    int deleteHpartyCheckTokenByIds(@Param("keys") List<Long> idList);

    void deleteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * Results are mapped straight to the sync BO rather than to the table PO.
     */
    List<SyncMultiHpartyCheckTokenBO> queryByDeployIds(@Param("deployIds")List<Long> deployIds);

    /**
     * 查询任务
     */
    List<MultiHpartyCheckTokenVO> queryAllScheduleTask();

    /**
     * Counts every row of the table, whatever plugin or org it belongs to.
     */
    @Select("select count(1) from multi_hparty_check_token")
    int queryAllTokenSize();

    /**
     * The gateway's copy (026): token rows of one org.
     */
    Long queryCountByOrgid(String orgId);

    /**
     * The gateway's copy (026): sets the token of the row of the PO's plugin and org.
     */
    int updateHpartyCheckTokenByCond(MultiHpartyCheckTokenPO hPartyTokenPO);

    /**
     * The gateway's copy (026): removes the rows of these plugins before an increment is inserted.
     */
    int deleteEntityByPluginIds(@Param(value = "keys") List<Long> keys);

    /**
     * SHOW TABLES LIKE returns the table name when the table exists. When no row comes back,
     * MyBatis returns null, so callers can test for the table before touching it.
     */
    @Select("show TABLES like 'multi_hparty_check_token'")
    String queryTable();
}
