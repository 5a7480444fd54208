/*
 * Provides paging, lookup and deletion of Spool ignore records through SpoolIgnoreMapper, and
 * wraps results in SpoolRspPage or SpoolRspBo. The page query copies the request filters,
 * including ignoreType, onto a query object, fetches one page by offset and limit, and sizes the
 * total by loading every matching row with the same filters.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolIgnoreMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolIgnoreReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolIgnoreManageService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @desc: spool忽略数据服务实现类
 */
@Service
public class SpoolIgnoreManageServiceImpl implements SpoolIgnoreManageService {

    private final static Logger log = LoggerFactory.getLogger(SpoolIgnoreManageServiceImpl.class);

    @Resource
    private SpoolIgnoreMapper spoolIgnoreMapper;

    @Override
    public SpoolRspPage<SpoolIgnorePo> selectPage(SpoolIgnoreReqBo reqBo) {
        SpoolRspPage<SpoolIgnorePo> rspPage = new SpoolRspPage<>();
        SpoolIgnorePo queryPo = new SpoolIgnorePo();
        
        // 设置查询条件
        queryPo.setIgnoreId(reqBo.getIgnoreId());
        queryPo.setMsgTaskId(reqBo.getMsgTaskId());
        queryPo.setMsgType(reqBo.getMsgType());
        queryPo.setMsgHsn(reqBo.getMsgHsn());
        queryPo.setMsgId(reqBo.getMsgId());
        queryPo.setIgnoreType(reqBo.getIgnoreType());
        queryPo.setStartTime(reqBo.getStartTime());
        queryPo.setEndTime(reqBo.getEndTime());
        
        // 计算分页参数
        int pageNo = (reqBo.getPageNo() - 1) * reqBo.getPageSize();
        int pageSize = reqBo.getPageSize();
        
        // 执行分页查询
        List<SpoolIgnorePo> list = spoolIgnoreMapper.selectByAllPage(queryPo, pageNo, pageSize);
        
        // 查询总数
        List<SpoolIgnorePo> allList = spoolIgnoreMapper.selectByAll(queryPo);
        
        // 设置返回结果
        rspPage.setRows(list);
        // The record total comes from an unpaged query with the same filters, so each call also
        // loads every matching row.
        rspPage.setRecordsTotal(allList.size());
        rspPage.setPageNo(reqBo.getPageNo());
        // Rounds the page count up: 41 rows at pageSize 20 give ceil(2.05) = 3.
        rspPage.setTotal((int) Math.ceil((double) allList.size() / reqBo.getPageSize()));
        
        return rspPage;
    }

    @Override
    public SpoolRspBo<SpoolIgnorePo> selectById(String ignoreId) {
        // An unknown id returns the NOT_EXISTS error rather than a success with a null payload.
        SpoolIgnorePo po = spoolIgnoreMapper.selectByPrimaryKey(ignoreId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }

    @Override
    public SpoolRspBo<String> deleteById(String ignoreId) {
        // Zero affected rows, as for an id that does not exist, is reported as a failure.
        int result = spoolIgnoreMapper.deleteByPrimaryKey(ignoreId);
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        } else {
            return SpoolRspBo.error("删除失败");
        }
    }

    @Override
    public SpoolRspBo<String> batchDelete(String[] ignoreIds) {
        // Null or empty input is rejected before the mapper is touched.
        if (ignoreIds == null || ignoreIds.length == 0) {
            return SpoolRspBo.error("请选择要删除的数据");
        }
        
        int count = 0;
        // Ids are deleted one at a time; only deletes that affect a row are counted, so repeated
        // or unknown ids still end in a success message.
        for (String ignoreId : ignoreIds) {
            int result = spoolIgnoreMapper.deleteByPrimaryKey(ignoreId);
            if (result > 0) {
                count++;
            }
        }
        
        return SpoolRspBo.success("成功删除" + count + "条数据");
    }
}
