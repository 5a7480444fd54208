/*
 * MyBatis mapper contract for HpartyCheckAppendPO records. It covers single and batch inserts,
 * lookups by id, id list or condition object, deletes by id or id list, and queries and deletes
 * scoped to a pluginId.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncHpartyCheckAppendBO;
import com.quanovio.plugin.model.po.HpartyCheckAppendPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HpartyCheckAppendMapper {
    Long insertSelective(HpartyCheckAppendPO hparty_check_append);

    /**
     * The list is bound as "records" for the mapped statement, and the int is the inserted-row
     * count.
     */
    int insertRecords(@Param("records") List<HpartyCheckAppendPO> list);

    HpartyCheckAppendPO queryLimitOne(HpartyCheckAppendPO vo);

    List<HpartyCheckAppendPO> queryByHpartyCheckAppendIds(@Param("keys") List<Long> ids);

    List<HpartyCheckAppendPO> queryByCond(HpartyCheckAppendPO cond);

    HpartyCheckAppendPO queryByHpartyCheckAppendId(@Param("hpartyCheckAppendId") Long hpartyCheckAppendId);

    int updateHpartyCheckAppendByHpartyCheckAppendId(HpartyCheckAppendPO hparty_check_append);

    int deleteHpartyCheckAppendByHpartyCheckAppendId(@Param("hpartyCheckAppendId") Long hpartyCheckAppendId);

    int deleteHpartyCheckAppendByIds(@Param("keys") List<Long> ids);

    /**
     * The void return discards the deleted-row count, so deleting for a plugin with no rows fails
     * silently.
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);

    List<HpartyCheckAppendPO> queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * Rows are mapped into SyncHpartyCheckAppendBO rather than the PO that the other queries
     * return.
     */
    List<SyncHpartyCheckAppendBO> queryByPluginIds(@Param("pluginIds") List<Long> pluginIds);

    /**
     * The gateway's copy (028): rows of these plugins are removed before an incremental sync.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    /**
     * The gateway's copy (028): rows pulled from the admin side.
     */
    int insertGatewayRecords(@Param("records") List<HpartyCheckAppendPO> records);

}
