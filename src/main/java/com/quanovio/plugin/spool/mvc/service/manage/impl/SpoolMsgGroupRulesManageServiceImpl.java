/*
 * Lists, reads, writes and deletes message group rule rows through SpoolMsgGroupRulesMapper, and
 * wraps each outcome in SpoolRspBo or SpoolRspPage. Paging loads every matching row and then cuts
 * the requested page out in memory. Add, update and delete report success only when the mapper
 * returns an affected-row count above zero.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.MsgGroupRulesReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolMsgGroupRulesManageService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 消息组别规则管理服务实现
 */
@Service
public class SpoolMsgGroupRulesManageServiceImpl implements SpoolMsgGroupRulesManageService {

    private static final Logger log = LoggerFactory.getLogger(SpoolMsgGroupRulesManageServiceImpl.class);

    @Resource
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;

    @Override
    public SpoolRspPage<MsgGroupRulesPo> selectPage(MsgGroupRulesReqBo reqBo) {
        SpoolRspPage<MsgGroupRulesPo> rspPage = new SpoolRspPage<>();

        MsgGroupRulesPo queryPo = new MsgGroupRulesPo();
        queryPo.setMsgTypeGroupId(reqBo.getMsgTypeGroupId());
        queryPo.setMsgTypes(reqBo.getMsgTypes());
        queryPo.setMsgHsns(reqBo.getMsgHsns());

        // 使用不分页的方法获取所有数据，然后手动分页
        List<MsgGroupRulesPo> allList = spoolMsgGroupRulesMapper.selectByAll(queryPo);

        // 手动分页
        int pageNo = reqBo.getPageNo();
        int pageSize = reqBo.getPageSize();
        // Turns the 1-based page number into a row range: with pageNo 3, pageSize 10 and 25 rows,
        // start is 20 and end is min(30, 25) = 25, so the page holds rows 20 to 24.
        int start = (pageNo - 1) * pageSize;
        int end = Math.min(start + pageSize, allList.size());

        // A start past the last row, or a negative start from pageNo below 1, becomes the empty
        // range 0..0 so subList cannot throw. An empty result also lands here, because 0 >= 0.
        if (start < 0 || start >= allList.size()) {
            start = 0;
            end = 0;
        }

        // subList returns a view backed by allList, not a separate copy.
        rspPage.setRows(allList.subList(start, end));
        rspPage.setRecordsTotal(allList.size());
        rspPage.setPageNo(pageNo);
        // The page count rounds up, so 25 rows at 10 per page gives ceil(2.5) = 3.
        rspPage.setTotal((int) Math.ceil((double) allList.size() / pageSize));

        return rspPage;
    }

    @Override
    public SpoolRspBo<MsgGroupRulesPo> selectById(String msgTypeGroupId) {
        MsgGroupRulesPo po = spoolMsgGroupRulesMapper.selectByPrimaryKey(msgTypeGroupId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }

    @Override
    public SpoolRspBo<String> add(MsgGroupRulesPo po) {
        // Success depends only on the count returned by insertOrUpdateSelective. The caller's
        // object is passed through without any checks.
        int result = spoolMsgGroupRulesMapper.insertOrUpdateSelective(po);
        if (result > 0) {
            return SpoolRspBo.success("新增成功");
        }
        return SpoolRspBo.error("新增失败");
    }

    @Override
    public SpoolRspBo<String> update(MsgGroupRulesPo po) {
        // The primary key is required, so a null group ID is rejected before any database call.
        if (po.getMsgTypeGroupId() == null) {
            return SpoolRspBo.error("组别ID不能为空");
        }

        int result = spoolMsgGroupRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("修改成功");
        }
        return SpoolRspBo.error("修改失败");
    }

    @Override
    public SpoolRspBo<String> deleteById(String msgTypeGroupId) {
        // A hard delete. An unknown ID affects zero rows and is reported as a failure.
        int result = spoolMsgGroupRulesMapper.deleteByPrimaryKey(msgTypeGroupId);
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        }
        return SpoolRspBo.error("删除失败");
    }


}
