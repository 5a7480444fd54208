/*
 * Manages the normal spool table: paged and key lookups, single and batch deletes, and an
 * exception archive that moves rows created in a time range into the exception table. Paging asks
 * the mapper for one page by offset, then runs a second unpaged query with the same filter only to
 * count the matches. The archive runs in one transaction that rolls back on any exception, so the
 * insert into the exception table and the delete from the normal table succeed or fail together.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalExceptionMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolNormalReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolNormalManageService;
import com.quanovio.plugin.spool.utils.BeanMapper;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 正常表管理服务实现
 */
@Service
public class SpoolNormalManageServiceImpl implements SpoolNormalManageService {

    private static final Logger log = LoggerFactory.getLogger(SpoolNormalManageServiceImpl.class);

    @Resource
    private SpoolNormalMapper spoolNormalMapper;

    @Resource
    private SpoolNormalExceptionMapper spoolNormalExceptionMapper;

    @Override
    public SpoolRspPage<SpoolNormalPo> selectPage(SpoolNormalReqBo reqBo) {
        SpoolRspPage<SpoolNormalPo> rspPage = new SpoolRspPage<>();

        SpoolNormalPo queryPo = new SpoolNormalPo();
        queryPo.setNormalId(reqBo.getNormalId());
        queryPo.setRecheckingId(reqBo.getRecheckingId());
        queryPo.setMsgTaskId(reqBo.getMsgTaskId());
        queryPo.setMsgType(reqBo.getMsgType());
        queryPo.setMsgHsn(reqBo.getMsgHsn());
        queryPo.setMsgId(reqBo.getMsgId());
        queryPo.setDataStatus(reqBo.getDataStatus());
        queryPo.setStartTime(reqBo.getStartTime());
        queryPo.setEndTime(reqBo.getEndTime());

        // Despite its name, this variable holds the row offset, not a page number: page 3 at size
        // 10 gives offset 20, which is passed with pageSize to selectByAllPage.
        int pageNo = (reqBo.getPageNo() - 1) * reqBo.getPageSize();
        int pageSize = reqBo.getPageSize();

        List<SpoolNormalPo> list = spoolNormalMapper.selectByAllPage(queryPo, pageNo, pageSize);
        // The same filter, run without paging, is used only for its size, which feeds recordsTotal
        // and the page count.
        List<SpoolNormalPo> allList = spoolNormalMapper.selectByAll(queryPo);

        rspPage.setRows(list);
        rspPage.setRecordsTotal(allList.size());
        // The page number returned is the caller's 1-based value, not the offset computed above.
        // Total pages round up, so 21 rows at 10 per page gives 3.
        rspPage.setPageNo(reqBo.getPageNo());
        rspPage.setTotal((int) Math.ceil((double) allList.size() / reqBo.getPageSize()));

        return rspPage;
    }

    @Override
    public SpoolRspBo<SpoolNormalPo> selectById(String normalId, String recheckingId) {
        // Rows are keyed by normalId together with recheckingId, and lookup needs both.
        SpoolNormalPo po = spoolNormalMapper.selectByPrimaryKey(normalId, recheckingId);
        if (po == null) {
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        return SpoolRspBo.success(po);
    }



    @Override
    public SpoolRspBo<String> deleteById(String normalId, String recheckingId) {
        // Deletes by the two-part key. A pair that matches nothing is reported as a failure.
        int result = spoolNormalMapper.deleteByPrimaryKey(normalId, recheckingId);
        if (result > 0) {
            return SpoolRspBo.success("删除成功");
        }
        return SpoolRspBo.error("删除失败");
    }

    @Override
    public SpoolRspBo<String> batchDelete(String[] normalIds) {
        // A null or empty ID array is rejected before the mapper is touched.
        if (normalIds == null || normalIds.length == 0) {
            return SpoolRspBo.error("请选择要删除的数据");
        }

        int count = 0;
        // Each ID goes through the single-argument deleteByPrimaryKey. count rises by one per ID
        // whose delete affected any rows, even if it removed several. IDs that match nothing are
        // skipped rather than failing the batch.
        for (String normalId : normalIds) {
            int result = spoolNormalMapper.deleteByPrimaryKey(normalId);
            if (result > 0) {
                count++;
            }
        }

        return SpoolRspBo.success("成功删除" + count + "条数据");
    }

    @Override
    public SpoolRspBo<Integer> countForExceptionArchive(Date startTime, Date endTime) {
        // Counts rows in the same creation-time range that exceptionArchive would move, so a
        // caller can see how many rows an archive would affect before running it.
        int count = spoolNormalMapper.countByCreatedTimeRange(startTime, endTime);
        return SpoolRspBo.success(count);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SpoolRspBo<String> exceptionArchive(Date startTime, Date endTime) {
        // 1. 查询正常表中指定时间范围的数据
        List<SpoolNormalPo> normalList = spoolNormalMapper.selectByCreatedTimeRange(startTime, endTime);

        // With no matching rows, nothing is inserted or deleted, and the result is still a
        // success.
        if (CollectionUtils.isEmpty(normalList)) {
            return SpoolRspBo.success("指定时间范围内无数据需要归档");
        }

        // 2. 将正常数据转换为异常数据对象
        List<SpoolNormalExceptionPo> exceptionList = BeanMapper.mapList(normalList, SpoolNormalExceptionPo.class);

        // 3. 设置归档时间
        Date fileTime = new Date();
        // Every row archived in one call shares a single archive timestamp taken just before the
        // insert.
        for (SpoolNormalExceptionPo exceptionPo : exceptionList) {
            exceptionPo.setArchiveTime(fileTime);
        }

        // 4. 批量插入到异常表
        int insertCount = spoolNormalExceptionMapper.batchInsert(exceptionList);
        log.info("异常归档：成功插入 {} 条数据到异常表", insertCount);

        // 5. 从正常表中删除已归档的数据
        int deleteCount = spoolNormalMapper.deleteByCreatedTimeRange(startTime, endTime);
        log.info("异常归档：成功从正常表删除 {} 条数据", deleteCount);

        // The reported total is the insert count. deleteCount is only logged.
        return SpoolRspBo.success("异常归档成功，共归档 " + insertCount + " 条消息");
    }
}
