/*
 * Declares MyBatis statements for SpoolRetryRulesPo rows keyed by a String id, plus single-row and
 * list lookups by example and a list lookup by retrySwitch.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolRetryRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(SpoolRetryRulesPo record);

    int insertOrUpdate(SpoolRetryRulesPo record);

    int insertOrUpdateSelective(SpoolRetryRulesPo record);

    int insertSelective(SpoolRetryRulesPo record);

    SpoolRetryRulesPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SpoolRetryRulesPo record);

    int updateByPrimaryKey(SpoolRetryRulesPo record);

    int updateBatch(List<SpoolRetryRulesPo> list);

    int updateBatchSelective(List<SpoolRetryRulesPo> list);

    int batchInsert(@Param("list") List<SpoolRetryRulesPo> list);

    /**
     * Returns one row or null; MyBatis throws if the example matches more than one row, so callers
     * must set enough fields to pick a single rule.
     */
    SpoolRetryRulesPo selectByAllOne(SpoolRetryRulesPo record);

    List<SpoolRetryRulesPo> selectByAll(SpoolRetryRulesPo record);

    List<SpoolRetryRulesPo> selectByRetrySwitch(@Param("retrySwitch")Integer retrySwitch);
}
