/*
 * Manages retry rules whose retrySwitch works as a status: add and enable write 1, disable writes
 * 0, and deleteById writes 2, so deletion is a status change rather than a row removal. New rules
 * pass a duplicate check through selectByAllOne, then get a snowflake ID from IdGenerator. Listing
 * loads all matches and pages them in memory, and status changes go through
 * updateByPrimaryKeySelective.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolRetryRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolRetryRulesReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolRetryRulesManageService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 重试规则管理服务实现
 */
@Service
public class SpoolRetryRulesManageServiceImpl implements SpoolRetryRulesManageService {

    private static final Logger log = LoggerFactory.getLogger(SpoolRetryRulesManageServiceImpl.class);

    @Resource
    private SpoolRetryRulesMapper spoolRetryRulesMapper;

    @Resource
    private IdGenerator idGenerator;

    @Override
    public SpoolRspPage<SpoolRetryRulesPo> selectPage(SpoolRetryRulesReqBo reqBo) {
        SpoolRspPage<SpoolRetryRulesPo> rspPage = new SpoolRspPage<>();

        SpoolRetryRulesPo queryPo = new SpoolRetryRulesPo();
        queryPo.setRetryRuleId(reqBo.getRetryRuleId());
        queryPo.setMsgType(reqBo.getMsgType());
        queryPo.setMsgHsn(reqBo.getMsgHsn());
        queryPo.setSpoolType(reqBo.getSpoolType());
        queryPo.setRetrySwitch(reqBo.getRetrySwitch());

        // 使用不分页的方法获取所有数据，然后手动分页
        List<SpoolRetryRulesPo> allList = spoolRetryRulesMapper.selectByAll(queryPo);

        // 手动分页
        int pageNo = reqBo.getPageNo();
        int pageSize = reqBo.getPageSize();
        // Converts the 1-based page number into a row range: with 45 rows, pageNo 3 and pageSize
        // 20, start is 40 and end is min(60, 45) = 45.
        int start = (pageNo - 1) * pageSize;
        int end = Math.min(start + pageSize, allList.size());

        // A start past the end, or a negative start from pageNo below 1, yields a new empty list
        // instead of calling subList.
        if (start < 0 || start >= allList.size()) {
            rspPage.setRows(new ArrayList<>());
        } else {
            rspPage.setRows(allList.subList(start, end));
        }
        rspPage.setRecordsTotal(allList.size());
        rspPage.setPageNo(pageNo);
        // The page count rounds up, so 45 rows at 20 per page gives ceil(2.25) = 3.
        rspPage.setTotal((int) Math.ceil((double) allList.size() / pageSize));

        return rspPage;
    }

    @Override
    public SpoolRspBo<List<SpoolRetryRulesPo>> selectAllEnabled() {
        // Queries by switch value 1, the value that add and enable write.
        List<SpoolRetryRulesPo> list = spoolRetryRulesMapper.selectByRetrySwitch(1);
        return SpoolRspBo.success(list);
    }

    @Override
    public SpoolRspBo<SpoolRetryRulesPo> selectById(String retryRuleId) {
        SpoolRetryRulesPo po = spoolRetryRulesMapper.selectByPrimaryKey(retryRuleId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }

    @Override
    public SpoolRspBo<String> add(SpoolRetryRulesPo po) {
        // 检查是否已存在相同规则
        SpoolRetryRulesPo existPo = spoolRetryRulesMapper.selectByAllOne(po);
        if (existPo != null) {
            return SpoolRspBo.alreadyExists("该规则配置已存在");
        }

        // These are set after the duplicate check, so any retryRuleId or retrySwitch the caller
        // sent is overwritten: every new rule starts with a fresh ID and switch 1.
        po.setRetryRuleId(String.valueOf(idGenerator.snowflakeId()));
        po.setRetrySwitch(1);

        int result = spoolRetryRulesMapper.insertSelective(po);
        if (result > 0) {
            return SpoolRspBo.success("新增成功");
        }
        return SpoolRspBo.error("新增失败");
    }

    @Override
    public SpoolRspBo<String> update(SpoolRetryRulesPo po) {
        // Only null is rejected here, so an empty-string ID still reaches the mapper and simply
        // matches no row.
        if (po.getRetryRuleId() == null) {
            return SpoolRspBo.error("规则ID不能为空");
        }

        int result = spoolRetryRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("修改成功");
        }
        return SpoolRspBo.error("修改失败");
    }

    @Override
    public SpoolRspBo<String> deleteById(String retryRuleId) {
        // Status value 2 marks the rule deleted. The object passed to the update carries only the
        // ID and this switch value.
        SpoolRetryRulesPo po = new SpoolRetryRulesPo();
        po.setRetryRuleId(retryRuleId);
        po.setRetrySwitch(2); // 删除状态
        int result = spoolRetryRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        }
        return SpoolRspBo.error("删除失败");
    }

    @Override
    public SpoolRspBo<String> enable(String retryRuleId) {
        // Sets switch 1 regardless of the current value, so this also brings back a rule marked
        // deleted with 2.
        SpoolRetryRulesPo po = new SpoolRetryRulesPo();
        po.setRetryRuleId(retryRuleId);
        po.setRetrySwitch(1);
        int result = spoolRetryRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("启用成功");
        }
        return SpoolRspBo.error("启用失败");
    }

    @Override
    public SpoolRspBo<String> disable(String retryRuleId) {
        // Writes switch 0. As with enable, the current status is not checked first.
        SpoolRetryRulesPo po = new SpoolRetryRulesPo();
        po.setRetryRuleId(retryRuleId);
        po.setRetrySwitch(0);
        int result = spoolRetryRulesMapper.updateByPrimaryKeySelective(po);
        if (result > 0) {
            return SpoolRspBo.success("停用成功");
        }
        return SpoolRspBo.error("停用失败");
    }
}
