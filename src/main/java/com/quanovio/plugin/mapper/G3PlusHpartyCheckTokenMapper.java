/*
 * Declares MyBatis operations on token records: insert, query, update and delete by token id or id
 * list, plus delete by plugin id. Three reads return other types. queryByDeployIds returns sync
 * BOs for several deploy ids. The two task reads return VOs, one for a single token id and one
 * with no filter.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncG3PlusHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.G3PlusHpartyCheckTokenVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface G3PlusHpartyCheckTokenMapper {

    Long insertSelective(G3PlusHpartyCheckTokenPO po);

    int insertRecords(@Param("records") List<G3PlusHpartyCheckTokenPO> records);

    G3PlusHpartyCheckTokenPO queryLimitOne(G3PlusHpartyCheckTokenPO po);

    List<G3PlusHpartyCheckTokenPO> queryByHpartyCheckTokenIds(@Param("keys") List<Long> keys);

    List<G3PlusHpartyCheckTokenPO> queryByCond(G3PlusHpartyCheckTokenPO po);

    G3PlusHpartyCheckTokenPO queryByHpartyCheckTokenId(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    int updateHpartyCheckTokenByHpartyCheckTokenId(G3PlusHpartyCheckTokenPO po);

    int deleteHpartyCheckTokenByHpartyCheckTokenId(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    int deleteHpartyCheckTokenByIds(@Param("keys") List<Long> keys);

    /**
     * 根据插件id 删除
     * @param pluginId
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据插件布码 id  查询令牌信息
     * @return
     */
    List<SyncG3PlusHpartyCheckTokenBO> queryByDeployIds(@Param("deployIds") List<Long> deployIds);

    /**
     * Reads by the same token id as queryByHpartyCheckTokenId but yields a VO for task use.
     */
    G3PlusHpartyCheckTokenVO queryByHpartyCheckTokenIdForTask(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    /**
     * Takes no arguments, so callers cannot narrow which tasks come back.
     */
    List<G3PlusHpartyCheckTokenVO> queryAllScheduleTask();
}
