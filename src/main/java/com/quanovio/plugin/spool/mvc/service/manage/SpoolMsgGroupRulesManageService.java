/*
 * Management contract for message group rules: paged search by MsgGroupRulesReqBo, lookup and
 * deletion by String id, and add or update from a whole MsgGroupRulesPo.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.MsgGroupRulesReqBo;

/**
 * Unlike the retry and task rule contracts, group rules have no enable, disable or list-enabled
 * calls.
 */
public interface SpoolMsgGroupRulesManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<MsgGroupRulesPo> selectPage(MsgGroupRulesReqBo reqBo);

    /**
     * 获取详情
     */
    SpoolRspBo<MsgGroupRulesPo> selectById(String id);

    /**
     * 新增
     */
    SpoolRspBo<String> add(MsgGroupRulesPo po);

    /**
     * 修改
     */
    SpoolRspBo<String> update(MsgGroupRulesPo po);

    /**
     * 删除
     */
    SpoolRspBo<String> deleteById(String id);
}
