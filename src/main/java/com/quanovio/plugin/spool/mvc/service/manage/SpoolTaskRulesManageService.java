/*
 * Management contract for task rules held as MsgTaskRulesPo. It matches the retry rule contract
 * call for call: paged search by SpoolTaskRulesReqBo, id lookup and deletion, add and update,
 * enable and disable, and an unpaged list of enabled rules.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolTaskRulesReqBo;

import java.util.List;

/**
 * selectAllEnabled takes no filter and is not paged, returning a plain List inside SpoolRspBo.
 */
public interface SpoolTaskRulesManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<MsgTaskRulesPo> selectPage(SpoolTaskRulesReqBo reqBo);

    /**
     * 查询所有有效的任务规则
     */
    SpoolRspBo<List<MsgTaskRulesPo>> selectAllEnabled();

    /**
     * 获取详情
     */
    SpoolRspBo<MsgTaskRulesPo> selectById(String id);

    /**
     * 新增
     */
    SpoolRspBo<String> add(MsgTaskRulesPo po);

    /**
     * 修改
     */
    SpoolRspBo<String> update(MsgTaskRulesPo po);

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
