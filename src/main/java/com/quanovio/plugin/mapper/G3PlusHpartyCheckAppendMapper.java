/*
 * Declares MyBatis operations on public-parameter records, which are keyed by their own id and
 * grouped by plugin id. Besides single and batch insert, query, update and delete, it offers a
 * delete and a query for one plugin id. It also has a query across several plugin ids that returns
 * sync BOs instead of POs.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncG3PlusHpartyCheckAppendBO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckAppendPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface G3PlusHpartyCheckAppendMapper {

    /**
     * MyBatis returns the affected row count from an insert as this value.
     */
    Long insertSelective(G3PlusHpartyCheckAppendPO po);

    int insertRecords(@Param("records") List<G3PlusHpartyCheckAppendPO> records);

    G3PlusHpartyCheckAppendPO queryLimitOne(G3PlusHpartyCheckAppendPO po);

    List<G3PlusHpartyCheckAppendPO> queryByHpartyCheckAppendIds(@Param("keys") List<Long> keys);

    List<G3PlusHpartyCheckAppendPO> queryByCond(G3PlusHpartyCheckAppendPO po);

    G3PlusHpartyCheckAppendPO queryByHpartyCheckAppendId(@Param("hpartyCheckAppendId") Long hpartyCheckAppendId);

    int updateHpartyCheckAppendByHpartyCheckAppendId(G3PlusHpartyCheckAppendPO po);

    int deleteHpartyCheckAppendByHpartyCheckAppendId(@Param("hpartyCheckAppendId") Long hpartyCheckAppendId);

    /**
     * The id list is bound under the name keys, and the result is the number of rows deleted.
     */
    int deleteHpartyCheckAppendByIds(@Param("keys") List<Long> keys);

    /**
     * 根据 插件id 删除
     * @param pluginId
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据 pluginId 查询
     *
     * @param pluginId pluginId
     * @return List<G3PlusHpartyCheckAppendPO>
     */
    List<G3PlusHpartyCheckAppendPO> queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据 插件id 查询 公参
     *
     * @param pluginIds pluginIds
     * @return List<SyncG3PlusHpartyCheckAppendBO>
     */
    List<SyncG3PlusHpartyCheckAppendBO> queryByPluginIds(@Param("pluginIds") List<Long> pluginIds);

}
