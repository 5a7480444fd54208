/*
 * Declares MyBatis access to purchase info records keyed by a string id, plus lookups by a sample
 * record and an update located by ebeln and ebelp.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.sap.po.SapPurInfoPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockSapPurInfoMapper {
    int deleteByPrimaryKey(String id);

    int insert(SapPurInfoPo record);

    int insertSelective(SapPurInfoPo record);

    SapPurInfoPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SapPurInfoPo record);

    int updateByPrimaryKey(SapPurInfoPo record);

    /**
     * Returns one record, so MyBatis throws if the statement matches more than one row and returns
     * null when none match.
     */
    SapPurInfoPo selectByAllOne(SapPurInfoPo po);

    /**
     * The new values bind as updated, so the statement reads record properties through the updated
     * prefix alongside ebeln and ebelp.
     */
    int updateByEbelnAndEbelp(@Param("updated") SapPurInfoPo updated, @Param("ebeln") String ebeln, @Param("ebelp") Integer ebelp);


    List<SapPurInfoPo> selectByAll(SapPurInfoPo record);

    int updateBatch(List<SapPurInfoPo> list);

    int batchInsert(@Param("list") List<SapPurInfoPo> list);
}
