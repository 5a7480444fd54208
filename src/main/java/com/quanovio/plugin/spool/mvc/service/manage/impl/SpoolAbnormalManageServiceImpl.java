/*
 * Provides paging, lookup and deletion of Spool abnormal records through SpoolAbnormalMapper, and
 * wraps results in SpoolRspPage or SpoolRspBo. The page query copies the request filters onto a
 * query object, fetches one page by offset and limit, and sizes the total by loading every
 * matching row with the same filters.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolAbnormalMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolAbnormalReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolAbnormalManageService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @desc: spool合并队列异常数据服务实现类
 */
@Service
public class SpoolAbnormalManageServiceImpl implements SpoolAbnormalManageService {

    private final static Logger log = LoggerFactory.getLogger(SpoolAbnormalManageServiceImpl.class);

    @Resource
    private SpoolAbnormalMapper spoolAbnormalMapper;

    @Override
    public SpoolRspPage<SpoolAbnormalPo> selectPage(SpoolAbnormalReqBo reqBo) {
        SpoolRspPage<SpoolAbnormalPo> rspPage = new SpoolRspPage<>();
        SpoolAbnormalPo queryPo = new SpoolAbnormalPo();
        
        // 设置查询条件
        queryPo.setAbnormalId(reqBo.getAbnormalId());
        queryPo.setMsgTaskId(reqBo.getMsgTaskId());
        queryPo.setMsgType(reqBo.getMsgType());
        queryPo.setMsgHsn(reqBo.getMsgHsn());
        queryPo.setMsgId(reqBo.getMsgId());
        queryPo.setRecheckingId(reqBo.getRecheckingId());
        queryPo.setStartTime(reqBo.getStartTime());
        queryPo.setEndTime(reqBo.getEndTime());
        
        // 计算分页参数
        int pageNo = (reqBo.getPageNo() - 1) * reqBo.getPageSize();
        int pageSize = reqBo.getPageSize();
        
        // 执行分页查询
        List<SpoolAbnormalPo> list = spoolAbnormalMapper.qryByAllPage(queryPo, pageNo, pageSize);
        
        // 查询总数
        List<SpoolAbnormalPo> allList = spoolAbnormalMapper.selectByAll(queryPo);
        
        // 设置返回结果
        rspPage.setRows(list);
        // The total is the size of a full unpaged query with the same filters, so every matching
        // row is loaded on each call.
        rspPage.setRecordsTotal(allList.size());
        rspPage.setPageNo(reqBo.getPageNo());
        // The page count rounds up: 25 rows at pageSize 10 give ceil(2.5) = 3.
        rspPage.setTotal((int) Math.ceil((double) allList.size() / reqBo.getPageSize()));
        
        return rspPage;
    }

    @Override
    public SpoolRspBo<SpoolAbnormalPo> selectById(String abnormalId) {
        // A missing id yields the NOT_EXISTS error instead of a success with a null payload.
        SpoolAbnormalPo po = spoolAbnormalMapper.selectByPrimaryKey(abnormalId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }

    @Override
    public SpoolRspBo<String> deleteById(String abnormalId) {
        int result = spoolAbnormalMapper.deleteByPrimaryKey(abnormalId);
        // Zero affected rows, as for an unknown id, is reported as a failure.
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        } else {
            return SpoolRspBo.error("删除失败");
        }
    }

    @Override
    public SpoolRspBo<String> batchDelete(String[] abnormalIds) {
        // Null or empty input is rejected before any delete runs.
        if (abnormalIds == null || abnormalIds.length == 0) {
            return SpoolRspBo.error("请选择要删除的数据");
        }
        
        int count = 0;
        // Each id is deleted on its own; unknown or repeated ids add nothing to count, so success
        // is returned even when no row was removed.
        for (String abnormalId : abnormalIds) {
            int result = spoolAbnormalMapper.deleteByPrimaryKey(abnormalId);
            if (result > 0) {
                count++;
            }
        }
        
        return SpoolRspBo.success("成功删除" + count + "条数据");
    }
}
