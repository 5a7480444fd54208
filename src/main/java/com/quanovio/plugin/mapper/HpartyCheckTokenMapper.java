/*
 * MyBatis mapper contract for HpartyCheckTokenPO records, with id and condition CRUD. It also has
 * reads shaped for other callers: SyncHpartyCheckTokenBO rows by deploy ids, HpartyCheckTokenVO
 * rows for scheduled tasks, and a single-row lookup by type and region code.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.HpartyCheckTokenVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HpartyCheckTokenMapper {
    Long insertSelective(HpartyCheckTokenPO hparty_check_token);

    int insertRecords(@Param("records") List<HpartyCheckTokenPO> list);

    HpartyCheckTokenPO queryLimitOne(HpartyCheckTokenPO vo);

    List<HpartyCheckTokenPO> queryByHpartyCheckTokenIds(@Param("keys") List<Long> ids);

    List<HpartyCheckTokenPO> queryByCond(HpartyCheckTokenPO cond);

    HpartyCheckTokenPO queryByHpartyCheckTokenId(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    int updateHpartyCheckTokenByHpartyCheckTokenId(HpartyCheckTokenPO hparty_check_token);

    int deleteHpartyCheckTokenByHpartyCheckTokenId(@Param("hpartyCheckTokenId") Long hpartyCheckTokenId);

    int deleteHpartyCheckTokenByIds(@Param("keys") List<Long> ids);

    void deleteByPluginId(@Param("pluginId") Long pluginId);

    List<SyncHpartyCheckTokenBO> queryByDeployIds(@Param("deployIds") List<Long> deployIds);

    /**
     * Returns null for an unknown id. MyBatis throws if more than one row comes back.
     */
    HpartyCheckTokenVO queryByHpartyCheckTokenIdForTask(@Param("hpartyCheckTokenId") Long id);

    List<HpartyCheckTokenVO> queryAllScheduleTask();

    /**
     * The gateway's copy (028): rows of these plugins are removed before an incremental sync.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    HpartyCheckTokenPO queryByListId(String type,String regionCode);

    /**
     * The gateway's copy (028): the refresh notice sets the token of the row of pluginId, regionCode
     * and clientId.
     */
    int updateHpartyCheckTokenByCond(HpartyCheckTokenPO po);
}
