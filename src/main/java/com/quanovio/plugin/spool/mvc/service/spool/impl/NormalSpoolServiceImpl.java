/*
 * Moves spool message rows through their life cycle. Rows are inserted into the live normal table,
 * one at a time or from a JSON array, and have their push status updated while they are in flight.
 * They then leave the table by being copied into the archive or exception table and deleted.
 * Business-center receipts, single or batched, decide each row's fate: either a retry job is
 * queued through the retry service and the row stays live, or the row is archived. The service
 * keeps no state of its own beyond injected mappers, but several methods write into the caller's
 * request context, which the shared row-building helper then reads.
 */
package com.quanovio.plugin.spool.mvc.service.spool.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.model.req.SpoolBatchInfoBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalArchiveMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalExceptionMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentAfterMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentBeforeMapper;
import com.quanovio.plugin.spool.mvc.model.bo.NormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.ReceiptStorageBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalArchivePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.spool.NormalSpoolService;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.SpoolSequence;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NormalSpoolServiceImpl implements NormalSpoolService {
    private final static Logger log = LoggerFactory.getLogger(NormalSpoolServiceImpl.class);

    @Resource
    private SpoolNormalMapper spoolNormalMapper;
    @Resource
    private SpoolNormalArchiveMapper spoolNormalArchiveMapper;
    @Resource
    private SpoolNormalExceptionMapper spoolNormalExceptionMapper;
    @Resource
    private SpoolVerifyIdempotentAfterMapper spoolVerifyIdempotentAfterMapper;
    @Resource
    private SpoolVerifyIdempotentBeforeMapper spoolVerifyIdempotentBeforeMapper;

    /**
     * Injected lazily, so the retry service is resolved on first use, which only happens inside
     * redelivered.
     */
    @Lazy
    @Autowired
    private AbilityRetryService abilityRetryService;
    /**
     * Supplies the snowflake numbers that become the string normalId of every inserted row.
     */
    @Autowired
    private IdGenerator idGenerator;


    /**
     * 业务中心回执 直接处理
     *
     * @param receiptStorageBo
     * @return
     */
    @Override
    public SpoolRspBo<String> receiptStorage(ReceiptStorageBo receiptStorageBo) {

        /* 根据唯一id获取Spool中的数据 */
        SpoolNormalPo spoolNormalPo = spoolNormalMapper.selectByRecheckingId(receiptStorageBo.getRecheckingId());
        // No row (unknown traceId, or already archived by an earlier receipt): the spool's own answer.
        if (spoolNormalPo == null) {
            return SpoolRspBo.notExists(receiptStorageBo.getRecheckingId());
        }

        // The receipt's values overwrite the stored ones.
        spoolNormalPo.setRecheckingId(receiptStorageBo.getRecheckingId());
        spoolNormalPo.setDataStatus(receiptStorageBo.getDataStatus());
        spoolNormalPo.setErrorReason(receiptStorageBo.getErrorReason());
        spoolNormalPo.setSpoolPushDealTime(new Date());

        // Three outcomes. A failure status with retry TRUE updates the row and queues a retry job,
        // leaving it live. A retry of FALSE or null marks the row 11 and archives it. Retry TRUE
        // with any other status archives the row under the receipt's status. Example: NUM_FAILUR
        // with retry null takes the second branch and is archived as 11.
        if (receiptStorageBo.getDataStatus().equals(SpoolBaseRspConstants.NUM_FAILUR)
                && Boolean.TRUE.equals(receiptStorageBo.getRetry())) {
            Boolean status = redelivered(receiptStorageBo, spoolNormalPo);
            // Only an explicit FALSE from the job submission counts as failure; a null result
            // falls through to the started response.
            if (Boolean.FALSE.equals(status)) {
                return SpoolRspBo.notExists("二次触发定时配置");
            }
            return SpoolRspBo.isStart("二次触发定时配置");
        } else if (!Boolean.TRUE.equals(receiptStorageBo.getRetry())) {
            log.warn("业务中心主动取消重发！normalId:{} recheckingId:{} retry:{}",
                    spoolNormalPo.getNormalId(), spoolNormalPo.getRecheckingId(), receiptStorageBo.getRetry());
            // The prefix is added even when no reason was sent, giving "[不重发]null" for a null
            // errorReason.
            spoolNormalPo.setErrorReason("[不重发]" + spoolNormalPo.getErrorReason());
            spoolNormalPo.setDataStatus(11);
        }

        /* 其余状态下 都需要将数据进行归档处理 */
        normalToNormalArchive(spoolNormalPo);

        return SpoolRspBo.success("成功");
    }

    /**
     * 业务中心批量回执 直接处理
     *
     * @param receiptStorageBo
     * @return
     */
    @Override
    public SpoolRspBo<String> batchReceiptStorage(ReceiptStorageBo receiptStorageBo) {

        // Each entry is looked up by msgId, hsn and type and handled on its own. The method
        // reports success even when entries are missing or retry scheduling fails; those cases are
        // only logged.
        for (SpoolBatchInfoBo spoolInfoBo : receiptStorageBo.getResultList()) {
            SpoolNormalPo normalPo = new SpoolNormalPo();
            normalPo.setMsgId(spoolInfoBo.getId());
            normalPo.setMsgHsn(spoolInfoBo.getHsn());
            normalPo.setMsgType(String.valueOf(spoolInfoBo.getType()));

            /* 根据唯一id获取Spool中的数据 */
            SpoolNormalPo spoolNormalPo = spoolNormalMapper.selectByAllOne(normalPo);
            if (spoolNormalPo == null) {
                log.warn("批量回执未找到数据：" + spoolInfoBo.getId() + "|" + spoolInfoBo.getHsn() + "|" + spoolInfoBo.getType());
                continue;
            }

            spoolNormalPo.setErrorReason(spoolInfoBo.getFailReason());
            // The shared request object ends up holding the last entry's reason. redelivered reads
            // only pushWay and the idempotency flag from it, and those are the same for every
            // entry.
            receiptStorageBo.setErrorReason(spoolInfoBo.getFailReason());
            spoolNormalPo.setSpoolPushDealTime(new Date());

            // Example: failReason "timeout" with retry true is set to failure and redelivered, not
            // archived. A blank reason with retry true is archived as success. Retry false or null
            // is archived as 11 whatever the reason.
            if (!StringUtils.isBlank(spoolInfoBo.getFailReason())
                    && Boolean.TRUE.equals(spoolInfoBo.getRetry())) {
                spoolNormalPo.setDataStatus(SpoolBaseRspConstants.NUM_FAILUR);
                // Idempotency records removed here are keyed by this entry's row recheckingId.
                Boolean status = redelivered(receiptStorageBo, spoolNormalPo);
                if (Boolean.FALSE.equals(status)) {
                    log.info("重发失败：" + spoolNormalPo.getMsgHsn() + "|" + spoolNormalPo.getMsgType());
                }
            } else {
                if (!Boolean.TRUE.equals(spoolInfoBo.getRetry())) {
                    // As in the single receipt, a null reason becomes the text "null" after the
                    // prefix.
                    spoolNormalPo.setErrorReason("[批量][不重发]" + spoolNormalPo.getErrorReason());
                    spoolNormalPo.setDataStatus(11);
                } else {
                    spoolNormalPo.setDataStatus(SpoolBaseRspConstants.NUM_SUCCESS);
                }
                normalToNormalArchive(spoolNormalPo);
            }
        }
        return SpoolRspBo.success("成功");
    }

    /**
     * spool对象内归档
     *
     * @param spoolNormalPo 入库前的普通对象
     */
    private void normalToNormalArchive(SpoolNormalPo spoolNormalPo) {
        // 归档
        SpoolNormalArchivePo spoolNormalArchivePo = BeanMapper.map(spoolNormalPo, SpoolNormalArchivePo.class);
        // Archive time is stamped here; every other column comes from the mapped live row,
        // including the receipt fields set by the caller.
        spoolNormalArchivePo.setArchiveTime(new Date());

        // The insert runs before the delete, so a failing insert throws before the live row is
        // removed.
        spoolNormalArchiveMapper.insert(spoolNormalArchivePo);

        spoolNormalMapper.deleteByPrimaryKey(spoolNormalPo.getNormalId(), spoolNormalPo.getRecheckingId());
    }

    /**
     * Same copy-then-delete as the archive path, but into the exception table.
     */
    private void normalToNormalException(SpoolNormalPo spoolNormalPo) {
        // 归档
        SpoolNormalExceptionPo spoolNormalExceptionPo = BeanMapper.map(spoolNormalPo, SpoolNormalExceptionPo.class);
        spoolNormalExceptionPo.setArchiveTime(new Date());
        spoolNormalExceptionMapper.insert(spoolNormalExceptionPo);

        spoolNormalMapper.deleteByPrimaryKey(spoolNormalPo.getNormalId(), spoolNormalPo.getRecheckingId());
    }

    /**
     * spool重发
     *
     * @param receiptStorageBo 回执入参
     * @param spoolNormalPo    回执对象
     * @return
     */
    private Boolean redelivered(ReceiptStorageBo receiptStorageBo, SpoolNormalPo spoolNormalPo) {

        // The receipt fields are persisted before pushWay is copied onto the object, so pushWay
        // reaches only the retry job, not this update.
        spoolNormalMapper.updateReceiptSelective(spoolNormalPo);

        spoolNormalPo.setPushWay(receiptStorageBo.getPushWay());
        // The comparison treats a null flag the same as false, leaving the idempotency records in
        // place.
        if (Boolean.TRUE.equals(receiptStorageBo.isRemoveIdempotent())) {
            // Both the after- and before-check records keyed by this recheckingId are removed so
            // the resent message is not rejected as a duplicate.
            spoolVerifyIdempotentAfterMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
            spoolVerifyIdempotentBeforeMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
        }

        // 投递重发定时任务
        Boolean status = abilityRetryService.normalAddJob(spoolNormalPo);
        // Returned unchanged; callers compare it with FALSE only.
        return status;
    }


    /**
     * 集团业务 入库
     *
     * @param normalStorageBo
     * @return
     */
    @Override
    public int inStorage(NormalStorageBo normalStorageBo) {
        // 生成Id
        String normalId = String.valueOf(idGenerator.snowflakeId());

        // 设置状态为进行中
        normalStorageBo.getSpoolContext().setDataStatus(SpoolBaseRspConstants.NUM_PROGRESS);
        // 设置normalId
        normalStorageBo.getSpoolContext().setNormalId(normalId);

        SpoolNormalPo spoolNormalPo = dataEncapsulation(normalStorageBo);

        // Returns the mapper's insert count.
        return spoolNormalMapper.insert(spoolNormalPo);
    }

    /**
     * 集团业务 Mock批量入库
     *
     * @param normalStorageBo
     * @return
     */
    @SpoolLinkLog
    @Transactional
    @Override
    public int inStorageBatch(NormalStorageBo normalStorageBo) {
        // One context object is reused for every element. This works because dataEncapsulation
        // copies its current values into a fresh row object each iteration; after the loop the
        // context holds the last element's values.
        JSONArray result = normalStorageBo.getSpoolContext().getMsgDataJsonArray();
        List<SpoolNormalPo> spoolNormalPoList = new LinkedList<SpoolNormalPo>();
        for (Object one : result) {
            String normalId = String.valueOf(idGenerator.snowflakeId());
            normalStorageBo.getSpoolContext().setNormalId(normalId);

            // The serialize-and-parse round trip turns each element, whatever its runtime type,
            // into a JSONObject that can be read by key.
            JSONObject reqJson = JSON.parseObject(JSON.toJSONString(one));
            String msgId = String.valueOf(reqJson.get("id"));
            normalStorageBo.getSpoolContext().setMsgId(msgId);
            // Example: element id 42 gives "MOCK42_" followed by the next sequence value. A
            // missing id yields the text "null" from String.valueOf, so the id becomes
            // "MOCKnull_…".
            normalStorageBo.getSpoolContext().setRecheckingId("MOCK" + msgId + "_" + SpoolSequence.nextId());
            normalStorageBo.getSpoolContext().setMsgData(JSON.toJSONString(one));

            Date mallInTime = new Date();
            normalStorageBo.getSpoolContext().setMallInTime(mallInTime);
            normalStorageBo.getSpoolContext().setDataStatus(SpoolBaseRspConstants.NUM_PROGRESS);

            try {
                Date supPushTime = TimeUtils.strTolDate(reqJson.getString("time"));
                normalStorageBo.getSpoolContext().setSupPushTime(supPushTime);
            } catch (Exception e) {
                log.warn("电商推送时间提取异常！result:{} ex:{}", reqJson, e.getMessage());
                normalStorageBo.getSpoolContext().setSupPushTime(mallInTime);
            }

            // 封装
            SpoolNormalPo spoolNormalPo = dataEncapsulation(normalStorageBo);

            spoolNormalPoList.add(spoolNormalPo);
        }
        // All rows go to the database in a single batch insert after the loop, so no row is
        // written until every element has been built.
        return spoolNormalMapper.batchInsert(spoolNormalPoList);
    }

    @Override
    public int inStorageUpdateBatch(NormalStorageBo normalStorageBo) {

        // Read once and applied to every row, so the whole list ends with the same status.
        Integer dataStatus = normalStorageBo.getSpoolContext().getDataStatus();

        // The rows are changed in place on the caller's list, and that same list is then passed to
        // updateBatch.
        normalStorageBo.getSpoolNormalPoList().forEach(spoolNormalPo -> {
            spoolNormalPo.setDataStatus(dataStatus);
            spoolNormalPo.setSpoolExecCount(normalStorageBo.getSpoolContext().getSpoolExecCount());
            spoolNormalPo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());
            spoolNormalPo.setUpdatedTime(new Date());
        });

        return spoolNormalMapper.updateBatch(normalStorageBo.getSpoolNormalPoList());
    }

    @Override
    public int inStorageUpdate(NormalStorageBo normalStorageBo) {
        // Only the fields set below are filled; the rest stay null on the object given to the
        // selective update, which is keyed by normalId.
        SpoolNormalPo spoolNormalPo = new SpoolNormalPo();

        spoolNormalPo.setNormalId(normalStorageBo.getSpoolContext().getNormalId());
        spoolNormalPo.setDataOrigin(normalStorageBo.getSpoolContext().getDataOrigin());
        spoolNormalPo.setDataStatus(normalStorageBo.getSpoolContext().getDataStatus());
        spoolNormalPo.setMqMsgId(normalStorageBo.getSpoolContext().getMqMsgId());
        spoolNormalPo.setErrorReason(normalStorageBo.getSpoolContext().getErrorReason());
        spoolNormalPo.setSpoolExecCount(normalStorageBo.getSpoolContext().getSpoolExecCount());
        spoolNormalPo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());
        spoolNormalPo.setUpdatedTime(new Date());

        // 更新
        return spoolNormalMapper.updateByNormalIdSelective(spoolNormalPo);
    }

    @Override
    public Boolean abnormalToNormal(NormalStorageBo normalStorageBo) {
        return null;
    }

    @Override
    public Boolean normalToArchive(NormalStorageBo normalStorageBo) {

        //       查询数据
        String normalId = normalStorageBo.getSpoolContext().getNormalId();
        String recheckingId = normalStorageBo.getSpoolContext().getRecheckingId();
        // The row is looked up by both keys and deleted by the same pair after the archive insert.
        SpoolNormalPo spoolNormalPo = spoolNormalMapper.selectByPrimaryKey(normalId, recheckingId);
//        备份
        SpoolNormalArchivePo spoolNormalArchivePo = BeanMapper.map(spoolNormalPo, SpoolNormalArchivePo.class);
        // The context's mqMsgId, status and push time replace the live row's values in the archive
        // copy.
        spoolNormalArchivePo.setMqMsgId(normalStorageBo.getSpoolContext().getMqMsgId());
        spoolNormalArchivePo.setArchiveTime(new Date());
        spoolNormalArchivePo.setDataStatus(normalStorageBo.getSpoolContext().getDataStatus());
        spoolNormalArchivePo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());
        spoolNormalArchiveMapper.insert(spoolNormalArchivePo);
//        删除
        spoolNormalMapper.deleteByPrimaryKey(normalId, recheckingId);
        return Boolean.TRUE;
    }

    @Override
    public Boolean normalToExceptionDataArchive(NormalStorageBo normalStorageBo) {
//       查询数据

        String normalId = normalStorageBo.getSpoolContext().getNormalId();
        String recheckingId = normalStorageBo.getSpoolContext().getRecheckingId();

        SpoolNormalPo spoolNormalPo = spoolNormalMapper.selectByPrimaryKey(normalId, recheckingId);
//        备份
        SpoolNormalExceptionPo spoolNormalExceptionPo = BeanMapper.map(spoolNormalPo, SpoolNormalExceptionPo.class);
        spoolNormalExceptionPo.setMqMsgId(normalStorageBo.getSpoolContext().getMqMsgId());
        spoolNormalExceptionPo.setArchiveTime(new Date());
        spoolNormalExceptionPo.setDataStatus(normalStorageBo.getSpoolContext().getDataStatus());
        spoolNormalExceptionPo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());
        spoolNormalExceptionMapper.insert(spoolNormalExceptionPo);
//        删除
        spoolNormalMapper.deleteByPrimaryKey(normalId, recheckingId);
        return Boolean.TRUE;
    }

    @Override
    public Boolean normalToArchiveBatch(NormalStorageBo normalStorageBo) {
        List<SpoolNormalArchivePo> spoolNormalArchivePoList = new LinkedList<>();

        // Each row gets the same mqMsgId, status and push time from the context; only the mapped
        // row data differs.
        normalStorageBo.getSpoolNormalPoList().forEach(spoolNormalPo -> {
            SpoolNormalArchivePo spoolNormalArchivePo = BeanMapper.map(spoolNormalPo, SpoolNormalArchivePo.class);
            spoolNormalArchivePo.setArchiveTime(new Date());
            spoolNormalArchivePo.setMqMsgId(normalStorageBo.getSpoolContext().getMqMsgId());
            spoolNormalArchivePo.setDataStatus(normalStorageBo.getSpoolContext().getDataStatus());
            spoolNormalArchivePo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());
            spoolNormalArchivePoList.add(spoolNormalArchivePo);
        });

        spoolNormalArchiveMapper.batchInsert(spoolNormalArchivePoList);

        // Deletion is by the mock MQ message id, not by the listed rows' keys, so it removes every
        // live row carrying that id. This is the same id selectNormalData queries on.
        spoolNormalMapper.deleteByMqMsgId(normalStorageBo.getMockMqMsgId());
        return Boolean.TRUE;
    }

    @Override
    public List<SpoolNormalPo> selectNormalData(NormalStorageBo normalStorageBo) {
        SpoolNormalPo spoolNormalPo = new SpoolNormalPo();
        // A probe object carrying only the mock MQ message id is passed to selectByAll as the
        // match condition.
        spoolNormalPo.setMqMsgId(normalStorageBo.getMockMqMsgId());
        return spoolNormalMapper.selectByAll(spoolNormalPo);
    }


    private SpoolNormalPo dataEncapsulation(NormalStorageBo normalStorageBo) {
        SpoolNormalPo spoolNormalPo = new SpoolNormalPo();

        spoolNormalPo.setNormalId(normalStorageBo.getSpoolContext().getNormalId());
        // Dereferences the task rules object, so the context must have one set before any insert
        // path runs.
        spoolNormalPo.setMsgTaskId(normalStorageBo.getSpoolContext().getMsgTaskRulesPo().getMsgTaskId());
        spoolNormalPo.setMsgType(normalStorageBo.getSpoolContext().getMsgType());
        spoolNormalPo.setMsgHsn(normalStorageBo.getSpoolContext().getMsgHsn());
        spoolNormalPo.setMsgId(normalStorageBo.getSpoolContext().getMsgId());
        spoolNormalPo.setRecheckingId(normalStorageBo.getSpoolContext().getRecheckingId());
        spoolNormalPo.setMsgData(normalStorageBo.getSpoolContext().getMsgData());
        spoolNormalPo.setDataOrigin(normalStorageBo.getSpoolContext().getDataOrigin());
        spoolNormalPo.setMallInTime(normalStorageBo.getSpoolContext().getMallInTime());
        // The status comes from the context, which inStorage and inStorageBatch set to in-progress
        // just before calling.
        spoolNormalPo.setDataStatus(normalStorageBo.getSpoolContext().getDataStatus());
        spoolNormalPo.setMqMsgId(normalStorageBo.getSpoolContext().getMqMsgId());
        spoolNormalPo.setErrorReason(normalStorageBo.getSpoolContext().getErrorReason());
        spoolNormalPo.setSupPushTime(normalStorageBo.getSpoolContext().getSupPushTime());
        spoolNormalPo.setSpoolExecCount(normalStorageBo.getSpoolContext().getSpoolExecCount());
        spoolNormalPo.setSpoolPushTime(normalStorageBo.getSpoolContext().getSpoolPushTime());

        // A new row has no push-handling time yet; receipts set it when they arrive.
        spoolNormalPo.setSpoolPushDealTime(null);
        // Created and updated times use separate Date calls, so they may differ by a millisecond.
        spoolNormalPo.setCreatedTime(new Date());
        spoolNormalPo.setUpdatedTime(new Date());
        return spoolNormalPo;
    }

}
