/*
 * Runs one push attempt for a single message or a batch, then records the outcome in the normal
 * pool and in the retry scheduler. On the first execution (exec count 1) the message is stored
 * before the push. The push goes through whichever strategy the provider adapter returns. In
 * doService, a TRUE result with the batch switch at NO archives the record; any other result
 * updates it, and a FALSE result also schedules a retry job. In doBatchService, a TRUE result
 * archives or updates the rows read back, while any other result hands each row to
 * AbilityRetryService as a separate retry.
 */
package com.quanovio.plugin.spool.mvc.service.push.impl;

import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.mvc.model.bo.NormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.service.job.RetryPushJob;
import com.quanovio.plugin.spool.mvc.service.push.SpoolPushService;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.spool.NormalSpoolService;
import com.quanovio.plugin.spool.provider.SpoolProviderAdapter;
import com.quanovio.plugin.spool.utils.SpoolSequence;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title : SpoolPushServiceImpl </p>
 * <p>Description: 推送服务的统一入口 <p>
 */
@Service
public class SpoolPushServiceImpl implements SpoolPushService {
    private static final Logger log = LoggerFactory.getLogger(SpoolPushServiceImpl.class);

    /**
     * Writes and reads the normal-pool records around each push, for both single messages and
     * batches.
     */
    @Autowired
    private NormalSpoolService normalSpoolService;
    /**
     * The push goes through whatever strategy getStrategy() returns at the time of the call.
     */
    @Autowired
    private SpoolProviderAdapter spoolProviderAdapter;

    @Autowired
    private AbilityRetryService abilityRetryService;


    /**
     * 功能描述: 服务实现
     *
     * @methodName: doService
     * @param: [spoolContext]
     * @return: java.lang.Boolean
     */
    @Override
    @SpoolLinkLog
    public Boolean doService(SpoolContext spoolContext) {
        /*
         * 判断是否是第一次执行
         * 第一次进行存储
         * */
        if (spoolContext.getSpoolExecCount().equals(1)) {
            // Only execution count 1 stores the message; later executions skip this step and work
            // on the record stored here.
            NormalStorageBo normalStorageBo = new NormalStorageBo();
            normalStorageBo.setSpoolContext(spoolContext);
            normalSpoolService.inStorage(normalStorageBo);
        }
        /*
         *  根据执行状态修改原始消息
         *  成功挂起，失败重推
         * */
        Boolean pushStatus = spoolProviderAdapter.getStrategy().push(spoolContext);

        // Wraps the same context, which now holds any state the push strategy wrote into it.
        NormalStorageBo normalStorageBo = new NormalStorageBo();
        normalStorageBo.setSpoolContext(spoolContext);

        // Archives only on a TRUE result with the batch switch at NO; a FALSE or null result, or
        // batching switched on, keeps the record through inStorageUpdate.
        if (Boolean.TRUE.equals(pushStatus) && SpoolConstants.Base.Status.NO.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitch())) {
            /*
             * 推送正常需要修改正常池中记录；
             * 1.批量开关关闭
             * */
            normalSpoolService.normalToArchive(normalStorageBo);
        } else {
            normalSpoolService.inStorageUpdate(normalStorageBo);
        }

        /*
         *  根据执行状态修改定时任务
         *  成功关闭，失败开启
         * */
        if (Boolean.FALSE.equals(pushStatus)) {
            // Type "0" makes startJob take the attempt number from spoolExecCount, and
            // RetryPushJob is the job it schedules.
            spoolContext.setSpoolType("0");
            spoolContext.setSpoolClassJob(RetryPushJob.class);
            abilityRetryService.startJob(spoolContext);
        } else {
            // Reached on TRUE and also on a null result, so a null push never schedules a retry.
            abilityRetryService.closeJob(spoolContext);
        }

        return pushStatus;
    }

    /**
     * 功能描述: 批量服务实现
     *
     * @methodName: doBatchService
     * @param: [spoolContext]
     * @return: java.lang.Boolean
     */
    @Override
    @SpoolLinkLog
    public Boolean doBatchService(SpoolContext spoolContext) {
        // A new mock id is generated on the first run and set on the context before storage and push.
        String mqMsgId = spoolContext.getSpoolExecCount().equals(1) ? "MOCK"+ SpoolSequence.nextId() : spoolContext.getMqMsgId();
        spoolContext.setMqMsgId(mqMsgId);
        /*
         * 判断是否是第一次执行
         * 第一次进行存储
         * */
        if (spoolContext.getSpoolExecCount().equals(1)) {
            NormalStorageBo normalStorageBo = new NormalStorageBo();
            normalStorageBo.setSpoolContext(spoolContext);
            // Stores the whole batch under the mock id just set; the returned row count is only
            // logged.
            int size = normalSpoolService.inStorageBatch(normalStorageBo);
            log.info("单个供应商批量入库 hsn:{},单个消息类型 type:{},批量写入数据：{}", spoolContext.getMsgHsn(), spoolContext.getMsgType(), size);
        }else {
            // Retries keep the id already on the context, so selectNormalData below gets the same
            // id that the first run used.
            mqMsgId = spoolContext.getMqMsgId();
            spoolContext.setMqMsgId(mqMsgId);
        }
        /*
         *  根据执行状态修改原始消息
         *  成功挂起，失败重推
         * */
        Boolean pushStatus = spoolProviderAdapter.getStrategy().push(spoolContext);

        NormalStorageBo normalStorageBo = new NormalStorageBo();
        normalStorageBo.setSpoolContext(spoolContext);
        // The mock id travels with the context into selectNormalData, which reads the rows acted
        // on below.
        normalStorageBo.setMockMqMsgId(mqMsgId);
        /**
         * 读取数据
         */
        normalStorageBo.setSpoolContext(spoolContext);
        List<SpoolNormalPo> spoolNormalPoList = normalSpoolService.selectNormalData(normalStorageBo);
        // Unlike doService, this also checks the after-batch switch: it archives only when the
        // batch switch is NO and the after switch is OFF, and otherwise updates the rows in place.
        if (Boolean.TRUE.equals(pushStatus)) {
            /*
             * 推送正常需要修改正常池中记录；
             * 1.批量开关关闭
             * */
            if(SpoolConstants.Base.Status.NO.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitch()) &&
                    SpoolConstants.Base.Status.OFF.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitchAfter())){
                normalStorageBo.setSpoolNormalPoList(spoolNormalPoList);
                normalSpoolService.normalToArchiveBatch(normalStorageBo);
            }else {
                normalStorageBo.setSpoolNormalPoList(spoolNormalPoList);
                normalSpoolService.inStorageUpdateBatch(normalStorageBo);
            }
        } else {
            /**
             * 提示重启，进行一条条推送
             */
            log.warn("重启正常池消息推送，进行一条条推送");
            // A FALSE or null batch result schedules one normal-pool retry job per row read, so
            // each message is then retried on its own; an empty list schedules nothing.
            for(SpoolNormalPo spoolNormalPo : spoolNormalPoList){
                abilityRetryService.normalAddJob(spoolNormalPo);
            }
        }

        return pushStatus;
    }
}
