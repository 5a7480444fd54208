/*
 * Declares the MyBatis mapper for DictionaryPo rows: each method runs the mapped statement of the
 * same name, and batchInsert exposes its list to that statement under the name list.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.DictionaryPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DictionaryMapper {
    int insert(DictionaryPo po);

    int insertOrUpdate(DictionaryPo po);

    int insertOrUpdateSelective(DictionaryPo po);

    int insertSelective(DictionaryPo po);

    int batchInsert(@Param("list") List<DictionaryPo> list);

    List<DictionaryPo> selectByAll(DictionaryPo po);
}
