/*
 * Manages message task rules, using msgTaskSwitch as a status: add and enable write 1, disable
 * writes 0, and deleteById writes 2, which is a soft delete. add also resets isRunning to 0.
 * Listing either searches by a description substring or filters by the other request fields, then
 * pages the full result in memory. A blank task ID gets a snowflake ID from IdGenerator on add.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolTaskRulesReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolTaskRulesManageService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 任务规则管理服务实现
 */
@Service
public class SpoolTaskRulesManageServiceImpl implements SpoolTaskRulesManageService {

    private static final Logger log = LoggerFactory.getLogger(SpoolTaskRulesManageServiceImpl.class);

    @Resource
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;

    @Resource
    private IdGenerator idGenerator;

    @Override
    public SpoolRspPage<MsgTaskRulesPo> selectPage(SpoolTaskRulesReqBo reqBo) {
        SpoolRspPage<MsgTaskRulesPo> rspPage = new SpoolRspPage<>();

        MsgTaskRulesPo queryPo = new MsgTaskRulesPo();
        queryPo.setMsgTaskId(reqBo.getMsgTaskId());

        queryPo.setMsgTypeGroupId(reqBo.getMsgTypeGroupId());
        queryPo.setMsgTaskSwitch(reqBo.getMsgTaskSwitch());
        queryPo.setIsRunning(reqBo.getIsRunning());

        // 使用支持任务描述模糊查询的方法获取所有数据，然后手动分页
        List<MsgTaskRulesPo> allList;
        // A non-blank description switches to the LIKE query, which receives only the description
        // wrapped in percent signs, so "sync" becomes "%sync%". The ID, group, switch and running
        // filters in queryPo are not used on this path.
        if (StringUtils.isNotBlank(reqBo.getMsgTaskDesc())) {
            allList = spoolMsgTaskRulesMapper.selectAllByMsgTaskDescLike("%" + reqBo.getMsgTaskDesc() + "%");
        } else {
            allList = spoolMsgTaskRulesMapper.selectByAll(queryPo);
        }

        // 手动分页
        int pageNo = reqBo.getPageNo();
        int pageSize = reqBo.getPageSize();
        // Same in-memory paging: with 12 rows, pageNo 2 and pageSize 10, start is 10 and end is
        // min(20, 12) = 12.
        int start = (pageNo - 1) * pageSize;
        int end = Math.min(start + pageSize, allList.size());

        // A page past the end, a negative start, or an empty list becomes the empty range 0..0, so
        // subList does not throw.
        if (start < 0 || start >= allList.size()) {
            start = 0;
            end = 0;
        }

        rspPage.setRows(allList.subList(start, end));
        rspPage.setRecordsTotal(allList.size());
        rspPage.setPageNo(pageNo);
        // The page count rounds up, so 12 rows at 10 per page gives 2.
        rspPage.setTotal((int) Math.ceil((double) allList.size() / pageSize));

        return rspPage;
    }

    @Override
    public SpoolRspBo<List<MsgTaskRulesPo>> selectAllEnabled() {
        // Enabled means switch value 1, matched through the selectByAll template with only that
        // field set.
        MsgTaskRulesPo queryPo = new MsgTaskRulesPo();
        queryPo.setMsgTaskSwitch(1);

        List<MsgTaskRulesPo> list = spoolMsgTaskRulesMapper.selectByAll(queryPo);
        return SpoolRspBo.success(list);
    }
    @Override
    public SpoolRspBo<MsgTaskRulesPo> selectById(String msgTaskId) {
        MsgTaskRulesPo po = spoolMsgTaskRulesMapper.selectByPrimaryKey(msgTaskId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }

    @Override
    public SpoolRspBo<String> add(MsgTaskRulesPo po) {
        // A non-blank ID from the caller is kept, and a null, empty or whitespace-only one is
        // replaced by a snowflake ID. There is no duplicate check here.
        if (StringUtils.isBlank(po.getMsgTaskId())) {
            po.setMsgTaskId(String.valueOf(idGenerator.snowflakeId()));
        }
        // Every new task starts with switch 1 and isRunning 0, whatever the caller sent.
        po.setMsgTaskSwitch(1);
        po.setIsRunning(0);
        int result = spoolMsgTaskRulesMapper.insertSelective(po);
        if (result > 0) {
            return SpoolRspBo.success("新增成功");
        }
        return SpoolRspBo.error("新增失败");
    }

    @Override
    public SpoolRspBo<String> update(MsgTaskRulesPo po) {
        // isBlank rejects null, empty and whitespace-only IDs before the update.
        if (StringUtils.isBlank(po.getMsgTaskId())) {
            return SpoolRspBo.error("任务ID不能为空");
        }

        int result = spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("修改成功");
        }
        return SpoolRspBo.error("修改失败");
    }

    @Override
    public SpoolRspBo<String> deleteById(String msgTaskId) {
        MsgTaskRulesPo po = new MsgTaskRulesPo();
        po.setMsgTaskId(msgTaskId);
        // Switch value 2 marks the task deleted while the row stays in place.
        po.setMsgTaskSwitch(2);
        int result = spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        }
        return SpoolRspBo.error("删除失败");
    }

    @Override
    public SpoolRspBo<String> enable(String msgTaskId) {
        MsgTaskRulesPo po = new MsgTaskRulesPo();
        po.setMsgTaskId(msgTaskId);
        // Writes 1 regardless of the current status, so a task marked deleted with 2 can be
        // re-enabled.
        po.setMsgTaskSwitch(1);
        int result = spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("启用成功");
        }
        return SpoolRspBo.error("启用失败");
    }

    @Override
    public SpoolRspBo<String> disable(String msgTaskId) {
        MsgTaskRulesPo po = new MsgTaskRulesPo();
        po.setMsgTaskId(msgTaskId);
        // Writes 0 without checking isRunning or the current switch value.
        po.setMsgTaskSwitch(0);
        int result = spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("停用成功");
        }
        return SpoolRspBo.error("停用失败");
    }
}
