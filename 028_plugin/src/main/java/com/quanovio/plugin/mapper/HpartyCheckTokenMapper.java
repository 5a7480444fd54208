/*
 * MyBatis mapper for check-token rows, offering the same batch insert, condition-PO queries and
 * plugin-id delete as the append mapper, plus a selective insert and an update driven by a
 * condition PO.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.HpartyCheckTokenPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HpartyCheckTokenMapper {

    int insertRecords(@Param("records") List<HpartyCheckTokenPO> records);

    HpartyCheckTokenPO queryLimitOne(HpartyCheckTokenPO cond);

    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    List<HpartyCheckTokenPO> queryByCond(HpartyCheckTokenPO cond);

    HpartyCheckTokenPO queryByListId(String type,String regionCode);

    Long insertSelective(HpartyCheckTokenPO hpartyCheckTokenPO);

    /**
     * The int is the number of rows the update affected.
     */
    int updateHpartyCheckTokenByCond(HpartyCheckTokenPO po);

}
