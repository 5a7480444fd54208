/*
 * Management contract for retry rules. Besides paged search, lookup, add, update and delete, rules
 * can be switched on or off by id, and the enabled ones fetched together as one list.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolRetryRulesReqBo;

import java.util.List;

/**
 * Enable and disable take only the id, so switching a rule does not go through update, which takes
 * the whole SpoolRetryRulesPo.
 */
public interface SpoolRetryRulesManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<SpoolRetryRulesPo> selectPage(SpoolRetryRulesReqBo reqBo);

    /**
     * 查询所有有效的重试规则
     */
    SpoolRspBo<List<SpoolRetryRulesPo>> selectAllEnabled();

    /**
     * 获取详情
     */
    SpoolRspBo<SpoolRetryRulesPo> selectById(String id);

    /**
     * 新增
     */
    SpoolRspBo<String> add(SpoolRetryRulesPo po);

    /**
     * 修改
     */
    SpoolRspBo<String> update(SpoolRetryRulesPo po);

    /**
     * 删除
     */
    SpoolRspBo<String> deleteById(String id);

    /**
     * 启用
     */
    SpoolRspBo<String> enable(String id);

    /**
     * 禁用
     */
    SpoolRspBo<String> disable(String id);
}
