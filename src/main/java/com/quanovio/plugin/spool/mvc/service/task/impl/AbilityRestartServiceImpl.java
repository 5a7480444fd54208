/*
 * Re-queues stored spool messages as retry jobs, either everything on restart or a filtered set on
 * request. doRestart pages through the normal pool (rows with one data status) and the abnormal
 * pool, handing each row to AbilityRetryService until a short page shows a pool is exhausted.
 * manualRestart checks the request, maps it to a pool-specific filter object and passes it to
 * batchPush, which runs manualRestartPage on its own executor and returns at once. Both paging
 * loops first read the Quartz job count and sleep while it exceeds quartzUnderSize, so pushing
 * pauses until the scheduler backlog shrinks.
 */
package com.quanovio.plugin.spool.mvc.service.task.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.config.SpoolExecutorConfig;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.handler.SpoolQuartzSchedule;
import com.quanovio.plugin.spool.model.req.SpoolAbilityRestartReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolAbnormalMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolIgnoreMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalExceptionMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentAfterMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentBeforeMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.task.AbilityRestartService;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.RefField;
import com.quanovio.plugin.spool.utils.ValidBatchUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 重启程序服务层
 *
 */
@Service
public class AbilityRestartServiceImpl implements AbilityRestartService {

    private static final Logger log = LoggerFactory.getLogger(AbilityRestartServiceImpl.class);


    /**
     * Page size for the normal pool during restart, and also the page size for every pool in
     * manualRestartPage; a page shorter than this counts as the last one.
     */
    @Value("${spool.restart.normalPatchSize:1000}")
    private int normalPatchSize;

    /**
     * Page size for the abnormal pool in doRestart only.
     */
    @Value("${spool.restart.abnormalPatchSize:1000}")
    private int abnormalPatchSize;

    /**
     * Backlog limit: while the scheduler holds more jobs than this, no new page is fetched.
     */
    @Value("${spool.restart.quartzUnderSize:500}")
    private int quartzUnderSize;

    @Value("${spool.restart.coreSize:3}")
    private Integer restartCoreSize;

    /**
     * Minutes doRestart waits before checking the backlog again; manualRestartPage waits a fixed
     * minute instead.
     */
    @Value("${spool.restart.congestionMinutes:5}")
    private int congestionMinutes;

    @Autowired
    private SpoolQuartzSchedule spoolQuartzSchedule;

    @Autowired
    private SpoolNormalExceptionMapper spoolNormalExceptionMapper;

    @Autowired
    private SpoolNormalMapper spoolNormalMapper;

    @Autowired
    private SpoolAbnormalMapper spoolAbnormalMapper;

    @Autowired
    private SpoolIgnoreMapper spoolIgnoreMapper;

    @Autowired
    private SpoolVerifyIdempotentBeforeMapper spoolVerifyIdempotentBeforeMapper;

    @Autowired
    private SpoolVerifyIdempotentAfterMapper spoolVerifyIdempotentAfterMapper;

    @Autowired
    private AbilityRetryService abilityRetryService;

    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;

    @Autowired
    private SysDic sysDic;


    /**
     * Pages keep advancing for each pool until it returns a short page, and the method returns
     * only when both pools are done, so it can block for a long time and throws
     * InterruptedException if a backlog sleep is interrupted.
     */
    @Override
    public void doRestart() throws InterruptedException {
        // 正常池、异常池页码
        int normalPageNo = 1;
        // Each pool keeps its own page number, so one pool can finish while the other keeps
        // paging.
        int abnormalPageNo = 1;
        // 正常池、异常池启动消息数
        BigDecimal restartNormalSize = new BigDecimal(String.valueOf(BigDecimal.ZERO));
        // The counters exist only for the final log line.
        BigDecimal restartAbnormalSize = new BigDecimal(String.valueOf(BigDecimal.ZERO));

        // 正常池、异常池重启开关，默认开启
        Boolean restartNormalFlag = restartNormalSize.divideAndRemainder(new BigDecimal(normalPatchSize))[1].equals(BigDecimal.ZERO);
        // The starting size is zero and zero divides with remainder zero, so both flags start
        // true.
        Boolean restartAbnormalFlag = restartNormalSize.divideAndRemainder(new BigDecimal(normalPatchSize))[1].equals(BigDecimal.ZERO);
        // 开启循环，直至正常表、异常表重启完成，与阻塞队列达到阈值前，持续发起重启
        while (true) {
            // 监视阻塞队列
            int quartzJobSize = spoolQuartzSchedule.jobCount();
            // A congested round advances no page, so no rows are skipped while waiting.
            if (quartzJobSize > quartzUnderSize) {
                // 交由本次循环往复，延迟可调整
                TimeUnit.MINUTES.sleep(congestionMinutes);
                continue;
            }
            // 正常池重启任务发起
            if (Boolean.TRUE.equals(restartNormalFlag)) {
                // Example with normalPatchSize 1000 and 2500 matching rows: pages return 1000,
                // 1000 and 500, the third page is short, the flag turns off and restartNormalSize
                // ends at 2500.
                BigDecimal add = restartNormal(normalPageNo);
                restartNormalSize = restartNormalSize.add(add);
                normalPageNo++;
                // 不足一页说明已取完
                if (add.compareTo(new BigDecimal(normalPatchSize)) < 0) {
                    restartNormalFlag = false;
                }
            }
            // 异常池重启任务发起
            if (Boolean.TRUE.equals(restartAbnormalFlag)) {
                BigDecimal add = restartAbnormal(abnormalPageNo);
                restartAbnormalSize = restartAbnormalSize.add(add);
                abnormalPageNo++;
                // 不足一页说明已取完
                if (add.compareTo(new BigDecimal(abnormalPatchSize)) < 0) {
                    restartAbnormalFlag = false;
                }
            }
            // 正常池、异常池启动完成，整体流程结束，不再发起
            if (Boolean.FALSE.equals(restartNormalFlag) && Boolean.FALSE.equals(restartAbnormalFlag)) {
                log.info("重启消息池完成！正常池启动消息条数:{},异常池启动消息条数:{}", restartNormalSize.intValue(), restartAbnormalSize.intValue());
                return;
            }
        }
    }

    /**
     * 重启正常池 方法
     *
     * @param pageNo 页码
     * @return 本页启动条数
     */
    private BigDecimal restartNormal(int pageNo) {
        // Offset is (pageNo - 1) * normalPatchSize, e.g. page 3 with size 1000 reads from row
        // 2000; only rows whose data status equals NUM_SUCCESS are chosen.
        List<SpoolNormalPo> spoolNormalPoList = spoolNormalMapper.selectByDataStatus(SpoolBaseRspConstants.NUM_SUCCESS, (pageNo - 1) * normalPatchSize, normalPatchSize);
        for (SpoolNormalPo spoolNormalPo : spoolNormalPoList) {
            abilityRetryService.normalAddJob(spoolNormalPo);
        }
        // The row count is what doRestart compares with the page size to decide whether to stop.
        return new BigDecimal(spoolNormalPoList.size());
    }

    /**
     * 重启异常池 方法
     *
     * @param pageNo 页码
     * @return 本页启动条数
     */
    private BigDecimal restartAbnormal(int pageNo) {
        // Unlike the normal pool, the abnormal pool is read with no status filter.
        List<SpoolAbnormalPo> spoolAbnormalPoList = spoolAbnormalMapper.selectByAllPage((pageNo - 1) * abnormalPatchSize, abnormalPatchSize);
        for (SpoolAbnormalPo spoolAbnormalPo : spoolAbnormalPoList) {
            abilityRetryService.abnormalAddJob(spoolAbnormalPo);
        }
        return new BigDecimal(spoolAbnormalPoList.size());
    }

    /**
     * 手动触发的异步分页推送任务
     *
     * @param reqBo 条件对象
     */
    private void manualRestartPage(Object reqBo) throws InterruptedException {
        // 页码
        int pageNo = 1;
        // 忽略池中保留（未删除）的条数，作为下一页的偏移量
        int ignoreKept = 0;
        // 重启条数汇总计数
        BigDecimal restartSize = new BigDecimal(String.valueOf(BigDecimal.ZERO));
        // 开启循环，直至正常表、异常表重启完成，与阻塞队列达到阈值前，持续发起重启
        while (true) {
            // 监视阻塞队列
            int quartzJobSize = spoolQuartzSchedule.jobCount();
            // Same backlog gate as doRestart, but with a fixed one-minute wait.
            if (quartzJobSize > quartzUnderSize) {
                // 交由本次循环往复，延迟可调整
                TimeUnit.MINUTES.sleep(1);
                continue;
            }
            // 本次重启条数临时计数
            BigDecimal number = BigDecimal.ZERO;
            // 正常池重启任务发起
            if (reqBo instanceof SpoolNormalPo) {
                SpoolNormalPo judgePo = BeanMapper.map(reqBo, SpoolNormalPo.class);
                // Rows stay in the normal table, so the offset must move forward by page number.
                List<SpoolNormalPo> spoolNormalPos = spoolNormalMapper.selectByAllPage(judgePo, (pageNo - 1) * normalPatchSize, normalPatchSize);
                number = number.add(BigDecimal.valueOf(spoolNormalPos.size()));
                for (SpoolNormalPo spoolNormalPo : spoolNormalPos) {
                    // Each re-pushed record starts again with an exec count of 1.
                    spoolNormalPo.setSpoolExecCount(1);
                    // 重新推送时,删除历史幂等信息
                    spoolVerifyIdempotentAfterMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
                    spoolVerifyIdempotentBeforeMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
                    abilityRetryService.normalAddJob(spoolNormalPo);
                }
            }
            // 正常异常池重启任务发起
            else if (reqBo instanceof SpoolNormalExceptionPo) {
                SpoolNormalExceptionPo judgePo = BeanMapper.map(reqBo, SpoolNormalExceptionPo.class);
                // 已处理的数据会被删除，故每次从首条开始取
                List<SpoolNormalExceptionPo> spoolNormalExceptionPoList = spoolNormalExceptionMapper.selectByAllPage(judgePo, 0, normalPatchSize);

                number = number.add(BigDecimal.valueOf(spoolNormalExceptionPoList.size()));
                // Rows are copied field by field into normal records; normalId is used both as the
                // key of the new normal row and to delete the exception row.
                List<SpoolNormalPo> spoolNormalPoList = BeanMapper.mapList(spoolNormalExceptionPoList, SpoolNormalPo.class);
                for (SpoolNormalPo spoolNormalPo : spoolNormalPoList) {
                    spoolNormalPo.setSpoolExecCount(1);
                    // The insert comes before the delete and the re-queue, so each record is
                    // written to the normal table first.
                    spoolNormalMapper.insert(spoolNormalPo);
                    spoolNormalExceptionMapper.deleteByPrimaryKey(spoolNormalPo.getNormalId());
                    // 重新推送时,删除历史幂等信息
                    spoolVerifyIdempotentAfterMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
                    spoolVerifyIdempotentBeforeMapper.deleteByPrimaryKey(spoolNormalPo.getRecheckingId());
                    abilityRetryService.normalAddJob(spoolNormalPo);
                }
            }
            // 异常池重启任务发起
            else if (reqBo instanceof SpoolAbnormalPo) {
                SpoolAbnormalPo judgePo = BeanMapper.map(reqBo, SpoolAbnormalPo.class);
                // The abnormal page also uses normalPatchSize for both offset and size.
                List<SpoolAbnormalPo> spoolAbnormalPoList = spoolAbnormalMapper.qryByAllPage(judgePo, (pageNo - 1) * normalPatchSize, normalPatchSize);
                number = number.add(BigDecimal.valueOf(spoolAbnormalPoList.size()));
                for (SpoolAbnormalPo spoolAbnormalPo : spoolAbnormalPoList) {
                    spoolAbnormalPo.setSpoolExecCount(1);
                    abilityRetryService.abnormalAddJob(spoolAbnormalPo);
                }
            }
            // 忽略池重启任务发起
            else if (reqBo instanceof SpoolIgnorePo) {
                SpoolIgnorePo judgePo = BeanMapper.map(reqBo, SpoolIgnorePo.class);
                // Rows that are recirculated are deleted, while rows that stay push the offset
                // forward: if 1000 rows are read and 300 are kept, the next query starts at offset
                // 300, past the kept ones.
                List<SpoolIgnorePo> spoolIgnorePoList = spoolIgnoreMapper.selectByAllPage(judgePo, ignoreKept, normalPatchSize);
                number = number.add(BigDecimal.valueOf(spoolIgnorePoList.size()));
                for (SpoolIgnorePo spoolIgnorePo : spoolIgnorePoList) {
                    // Only a Boolean.TRUE result removes the row; false or null keeps it.
                    if (Boolean.TRUE.equals(abilityRetryService.ignoreRecirculation(spoolIgnorePo))) {
                        spoolIgnoreMapper.deleteByPrimaryKey(spoolIgnorePo.getIgnoreId());
                    } else {
                        ignoreKept++;
                    }
                }
            }

            // A round returning no rows ends the run; the logged total counts every row read,
            // including ignore rows that were kept.
            if (number.compareTo(BigDecimal.ZERO) == 0) {
                log.info("重推数据执行完成，重推条数：{}", restartSize);
                return;
            }
            restartSize = restartSize.add(number);
            pageNo++;
        }
    }

    /**
     * 手动按照条件触发(仅支持异步推送)
     *
     * @param reqBo 接收前端入参实体
     */
    @Override
    public SpoolRspBo<String> manualRestart(SpoolAbilityRestartReqBo reqBo) {
        // 参数校验
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(SpoolAbilityRestartReqBo::getSpoolType));
        // 策略字典：参数条件范围校验
        String reqStr = JSON.toJSONString(reqBo);
        // fastjson leaves null fields out by default, so the map's size counts the fields the
        // caller actually set.
        Map<String, Object> reqMap = JSON.parseObject(reqStr, new TypeReference<Map<String, Object>>() {
        });
        // 注入系统动态字典
        int scopeSize = sysDic.get("LIMIT|SCOPE_SIZE", Integer.class);
        // 题外：暂时使用map类型参数校验
        if (reqMap.size() < scopeSize) {
            // Returned before any pushing starts, so a too-broad request changes nothing.
            return SpoolRspBo.error(String.format("查询范围太宽泛，建议至少%s个条件", scopeSize));
        }
        // 策略选取，按照条件spoolType分别发起服务
        if (reqBo.getSpoolType().equals("0")) {
            // 初始化条件对象
            SpoolNormalPo judgePo = BeanMapper.map(reqBo, SpoolNormalPo.class);
            // The request id becomes the normal-pool key filter.
            judgePo.setNormalId(reqBo.getId());
            // 参数校验
            ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(SpoolAbilityRestartReqBo::getNormalType));
            // normalType 0 filters the normal table; 1 converts the same filter into the
            // exception-table type, so manualRestartPage takes the exception branch.
            if (reqBo.getNormalType().equals("0")) {
                // 构建后统一处理
                batchPush(judgePo);
            } else if (reqBo.getNormalType().equals("1")) {
                // 初始化条件对象 将judgePo中的属性值转化为SpoolNormalExceptionPo类型
                SpoolNormalExceptionPo judgePoExceptionDataPo = BeanMapper.map(judgePo, SpoolNormalExceptionPo.class);
                batchPush(judgePoExceptionDataPo);
            } else {
                return SpoolRspBo.error(String.format("normalType参数:(%s为正常数据(normal表中数据)  %s为异常数据（normal_exception表中数据)", "0", "1"));
            }
        }
        // The spoolType checks are separate ifs; a value other than 0, 1 or 2 starts no task and
        // still gets the success reply below.
        if (reqBo.getSpoolType().equals("1")) {
            // 初始化条件对象
            SpoolAbnormalPo judgePo = BeanMapper.map(reqBo, SpoolAbnormalPo.class);
            judgePo.setAbnormalId(reqBo.getId());
            batchPush(judgePo);
        }
        if (reqBo.getSpoolType().equals("2")) {
            // 初始化条件对象
            SpoolIgnorePo judgePo = BeanMapper.map(reqBo, SpoolIgnorePo.class);
            judgePo.setIgnoreId(reqBo.getId());
            batchPush(judgePo);
        }
        // 返回异步结果
        return SpoolRspBo.success("手动触发完成！异步执行中！");
    }


    /**
     * 手动推送公共方法
     *
     * @param judgePo 条件对象
     */
    private void batchPush(Object judgePo) {
        // 初始化一个服务处理模型，仅用一个
        ExecutorService executorService = spoolExecutorConfig.executorService(1, "SPOOL_RESTART");
        // 提交任务
        CompletableFuture.runAsync(() -> {
            // InterruptedException is checked, so it is caught inside the lambda, and the
            // interrupt flag is set again for the worker thread.
            try {
                manualRestartPage(judgePo);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }, executorService)
                .exceptionally(e -> {
                    // Runtime failures in the paging loop end up here; the chain returns null so
                    // whenComplete still runs.
                    log.info("重启消息池执行过程中发生异常！, ex:{}！", e.getMessage());
                    e.printStackTrace();
                    return null;
                })
                .whenComplete((result, e) -> {
                    log.info("重启消息池执行完成！");
                    // Shutdown runs after success or failure, releasing the executor built for
                    // this call.
                    executorService.shutdown();
                });
    }
}
