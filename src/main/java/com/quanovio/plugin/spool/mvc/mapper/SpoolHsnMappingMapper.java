/*
 * Declares the MyBatis statements for SpoolHsnMappingPo rows keyed by a String id, with lookups by
 * key, by example or for all rows. The @Mapper annotation marks it for annotation-driven mapper
 * scanning.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SpoolHsnMappingMapper {
    int deleteByPrimaryKey(String id);

    int insert(SpoolHsnMappingPo record);

    int insertSelective(SpoolHsnMappingPo record);

    SpoolHsnMappingPo selectByPrimaryKey(String id);

    /**
     * Returns one row or null; if the example object matches more than one row, MyBatis throws
     * instead of picking one, so callers must set fields that single out a row.
     */
    SpoolHsnMappingPo selectByAllOne(SpoolHsnMappingPo record);

    int updateByPrimaryKeySelective(SpoolHsnMappingPo record);

    int updateByPrimaryKey(SpoolHsnMappingPo record);

    int updateBatch(List<SpoolHsnMappingPo> list);

    int updateBatchSelective(List<SpoolHsnMappingPo> list);

    int batchInsert(@Param("list") List<SpoolHsnMappingPo> list);

    List<SpoolHsnMappingPo> selectAll();

    List<SpoolHsnMappingPo> selectListByCondition(SpoolHsnMappingPo record);
}
