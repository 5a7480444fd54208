/*
 * Maps DictionaryPo insert, upsert and batch-insert statements plus one list query that takes an
 * example object as its filter; it declares no delete and no update by key.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.DictionaryPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolDictionaryMapper {


    int insert(DictionaryPo record);

    int insertOrUpdate(DictionaryPo record);

    int insertOrUpdateSelective(DictionaryPo record);

    int insertSelective(DictionaryPo record);

    int batchInsert(@Param("list") List<DictionaryPo> list);

    List<DictionaryPo> selectByAll(DictionaryPo cond);
}
