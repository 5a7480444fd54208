/*
 * Runs incoming supplier messages through a configurable chain of checks, then hands them to the
 * push and delete services. doExecute handles one message held in a SpoolContext. doBatchExecute
 * splits a JSONArray into one context per element, checks the elements in parallel and keeps only
 * those whose check flag ends TRUE before batch pushing. msgProcessing invokes by reflection the
 * check methods named by encapsulationDataValidation, in the fixed order msgGarbage,
 * msgRechecking, msgBusiness. Each check loads its rules through mappers, optionally via an HSN
 * mapping, and delegates to IgnoreService, RecheckingService or BusinessService, all sharing and
 * mutating the same SpoolContext.
 */
package com.quanovio.plugin.spool.mvc.service.push.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quanovio.plugin.spool.config.SpoolExecutorConfig;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolHsnMappingMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgBusinessRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGarbageFieldMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgRecheckingFieldMapper;
import com.quanovio.plugin.spool.mvc.model.bo.BusinessBo;
import com.quanovio.plugin.spool.mvc.model.bo.FieldValidaBo;
import com.quanovio.plugin.spool.mvc.model.bo.MsgGarbageFieldBo;
import com.quanovio.plugin.spool.mvc.model.bo.RecheckingBo;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.MsgBusinessRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgGarbageFieldPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingFieldPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.service.base.SysExc;
import com.quanovio.plugin.spool.mvc.service.check.BusinessService;
import com.quanovio.plugin.spool.mvc.service.check.IgnoreService;
import com.quanovio.plugin.spool.mvc.service.check.RecheckingService;
import com.quanovio.plugin.spool.mvc.service.push.SpoolDelSubMsgService;
import com.quanovio.plugin.spool.mvc.service.push.SpoolMainFlowService;
import com.quanovio.plugin.spool.mvc.service.push.SpoolPushService;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.SpoolLogUtil;
import com.quanovio.plugin.spool.utils.SpoolSequence;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class SpoolMainFlowServiceImpl implements SpoolMainFlowService {
    private static final Logger log = LoggerFactory.getLogger(SpoolMainFlowServiceImpl.class);

    @Resource
    private SpoolMsgGarbageFieldMapper spoolMsgGarbageFieldMapper;
    @Resource
    private SpoolMsgRecheckingFieldMapper spoolMsgRecheckingFieldMapper;
    @Resource
    private SpoolMsgBusinessRulesMapper spoolMsgBusinessRulesMapper;
    @Autowired
    private IgnoreService ignoreService;
    @Autowired
    private RecheckingService recheckingService;
    @Autowired
    private BusinessService businessService;
    @Autowired
    private SpoolPushService spoolPushService;
    @Autowired
    private SpoolDelSubMsgService spoolDelSubMsgService;
    /**
     * Used by all three check methods to look up a mapping row whose originHsns matches the
     * message HSN, so rules stored under the mapped refHsns can be used.
     */
    @Autowired
    private SpoolHsnMappingMapper spoolHsnMappingMapper;

    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;
    /**
     * Stores failure records built as SpoolExcBo, both for single batch elements that throw and
     * for check methods that fail during reflective invocation.
     */
    @Autowired
    private SysExc sysExc;

    /**
     * 初始化数据
     */
    private List<String> encapsulationDataValidation(SpoolContext spoolContext) {
        // Builds the ordered list of check method names that msgProcessing invokes by reflection:
        // a name is added when its switch equals SpoolConstants.Base.Status.NO. Example: garbage
        // NO, rechecking any other value, business NO gives [msgGarbage, msgBusiness] and leaves
        // businessCheck untouched. equals is called on the switch value, so a null switch throws
        // NullPointerException.
        MsgTaskRulesPo msgTaskRulesPo = spoolContext.getMsgTaskRulesPo();
        /**垃圾数据校验*/
        List<String> executed = new LinkedList<>();
        if (msgTaskRulesPo.getMsgGarbageSwitch().equals(SpoolConstants.Base.Status.NO)) {
            // These strings must match the declared method names exactly, because msgProcessing
            // finds them with getDeclaredMethod.
            executed.add("msgGarbage");
        }
        /**重复数据校验*/
        if (msgTaskRulesPo.getMsgRecheckingSwitch().equals(SpoolConstants.Base.Status.NO)) {
            executed.add("msgRechecking");
        }
        /**关联数据校验*/
        if (msgTaskRulesPo.getMsgBusinessSwitch().equals(SpoolConstants.Base.Status.NO)) {
            executed.add("msgBusiness");
        }else {
            // When msgBusiness is not in the chain, businessCheck is preset to TRUE, because
            // msgProcessing only counts a message as passed when businessCheck is TRUE.
            spoolContext.setBusinessCheck(Boolean.TRUE);
        }
        return executed;
    }

    /**
     * 消息中控流程处理
     */
    @Override
    public SpoolRspBo<String> doExecute(SpoolContext spoolContext) {
        //初始化配置项
        List<String> executed = encapsulationDataValidation(spoolContext);

        // 设置消息进商城系统时间
        Date mallInTime = new Date();
        // The same arrival time is reused below as the fallback push time.
        spoolContext.setMallInTime(mallInTime);
        // Any exception while reading or parsing the "time" field, including a null msgDataJson,
        // is logged and replaced by the arrival time, so supPushTime is always set.
        try {
            // 设置消息从供应商处推送时间
            Date supPushTime = TimeUtils.strTolDate(spoolContext.getMsgDataJson().getString("time"));
            spoolContext.setSupPushTime(supPushTime);
        } catch (Exception e) {
            // 提取失败时以进商城系统时间作为推送时间
            log.warn("电商推送时间提取异常！result:{} ex:{}", spoolContext.getMsgData(), e.getMessage());
            log.error(e.getMessage(), e);
            spoolContext.setSupPushTime(mallInTime);
        }
        // String.valueOf on a missing "id" gives the text "null", not null; msgId becomes null
        // only when an exception is thrown, such as when msgDataJson is null.
        try {
            // 设置消息ID
            String msgId = String.valueOf(spoolContext.getMsgDataJson().get("id"));
            spoolContext.setMsgId(msgId);
        } catch (Exception e) {
            log.warn("电商推送消息ID提取异常！result:{} ex:{}", spoolContext.getMsgData(), e.getMessage());
            log.error(e.getMessage(), e);
            spoolContext.setMsgId(null);
        }
        // msgProcessing may push the message singly and usually calls the delete service; its pass
        // flag is not inspected here.
        msgProcessing(executed, spoolContext);

        // 打印消息通过链路
        SpoolLogUtil.spoolCtxLog(spoolContext);

        // Success is returned even when a check rejected the message or msgProcessing logged a
        // failure.
        return SpoolRspBo.success("成功");
    }

    /**
     * 批量消息处理
     */
    @Override
    public SpoolRspBo<String> doBatchExecute(SpoolContext spoolContext) {
        // Running encapsulationDataValidation against the shared batch context also presets its
        // businessCheck, which each per-element context copies below.
        List<String> executed = encapsulationDataValidation(spoolContext);
        // Size is captured before filtering so the log line can show how many elements were
        // dropped.
        int oldSize = spoolContext.getMsgDataJsonArray().size();
        // 有配置
        if (!CollectionUtils.isEmpty(executed)) {
            // 并行拆解
            JSONArray results = spoolContext.getMsgDataJsonArray();
            // Each element gets its own SpoolContext, so per-message fields such as msgId and
            // msgCheckFlag are not shared between parallel tasks. An element is kept only when the
            // predicate returns TRUE. Example: of three elements, if the second is rejected by a
            // check returning FALSE, the array shrinks from 3 to 2.
            results = results.parallelStream().filter((result) -> {
                try {
                    //初始化新的消息完整个消息流程链路控制
                    SpoolContext spoolContextOne = new SpoolContext();
                    // The element is serialized and parsed again, giving the new context its own
                    // JSONObject.
                    spoolContextOne.setMsgData(JSON.toJSONString(result));
                    spoolContextOne.setMsgDataJson(JSON.parseObject(JSON.toJSONString(result)));
                    spoolContextOne.setMsgTaskRulesPo(spoolContext.getMsgTaskRulesPo());
                    spoolContextOne.setMsgHsn(spoolContext.getMsgHsn());
                    spoolContextOne.setMsgType(spoolContext.getMsgType());
                    spoolContextOne.setDataOrigin(spoolContext.getDataOrigin());
                    spoolContextOne.setStartTime(spoolContext.getStartTime());
                    spoolContextOne.setBusinessCheck(spoolContext.getBusinessCheck());
                    Date mallInTime = new Date();
                    // 设置消息进商城系统时间
                    spoolContextOne.setMallInTime(mallInTime);
                    // Same fallback as in doExecute: the arrival time replaces an unreadable
                    // supplier time.
                    try {
                        // 设置消息从供应商处推送时间
                        Date supPushTime = TimeUtils.strTolDate(JSON.parseObject(JSON.toJSONString(result)).getString("time"));
                        spoolContextOne.setSupPushTime(supPushTime);
                    } catch (Exception e) {
                        // 提取失败时以进商城系统时间作为推送时间
                        log.warn("批量拆解-电商推送时间提取异常！result:{} ex:{}", JSON.toJSONString(result), e.getMessage());
                        log.error(e.getMessage(), e);
                        spoolContextOne.setSupPushTime(mallInTime);
                    }
                    // As in doExecute, a missing "id" yields the text "null".
                    try {
                        // 设置消息ID
                        String msgId = String.valueOf(JSON.parseObject(JSON.toJSONString(result)).get("id"));
                        spoolContextOne.setMsgId(msgId);
                    } catch (Exception e) {
                        log.warn("批量拆解-电商推送消息ID提取异常！result:{} ex:{}", JSON.toJSONString(result), e.getMessage());
                        log.error(e.getMessage(), e);
                        spoolContextOne.setMsgId(null);
                    }
                    //校验消息单条异常返回
                    msgProcessing(executed, spoolContextOne);
                    // When msgProcessing returned early after a reflective failure, this flag is
                    // still TRUE from its reset, so that element is kept.
                    return spoolContextOne.getMsgCheckFlag();
                } catch (Exception e) {
                    // Any other exception while processing one element is stored and the element
                    // is kept rather than dropped, so one bad message does not stop the batch.
                    SpoolExcBo spoolExcBo = new SpoolExcBo();
                    spoolExcBo.setFormat("批量拆解-单条消息处理异常！ ex:{}");
                    spoolExcBo.setExc(e);
                    spoolExcBo.setMsgHsn(spoolContext.getMsgHsn());
                    spoolExcBo.setMsgType(spoolContext.getMsgType());
                    spoolExcBo.setOrigin(Thread.currentThread().getStackTrace()[1].getMethodName());
                    spoolExcBo.setExcCtx(JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
                    sysExc.inStorage(spoolExcBo, e.getMessage());
                    // 异常数据 直接返回
                    return Boolean.TRUE;
                }
            }).collect(Collectors.toCollection(JSONArray::new));
            // The array is replaced only when at least one check is configured; with an empty
            // chain every element passes through unchecked.
            spoolContext.setMsgDataJsonArray(results);
        }
        log.info("单个供应商处理 hsn:{},单个消息类型 type:{},批量原始数据：{},处理后：{}", spoolContext.getMsgHsn(), spoolContext.getMsgType(), oldSize, spoolContext.getMsgDataJsonArray().size());
        spoolContext.setSpoolExecCount(1);
        // Batch push and batch delete are skipped when filtering removed every element.
        if (!spoolContext.getMsgDataJsonArray().isEmpty()) {
            spoolPushService.doBatchService(spoolContext);
            spoolDelSubMsgService.doBatchService(spoolContext);
        }
        // 打印消息通过链路
        SpoolLogUtil.spoolCtxLog(spoolContext);
        return SpoolRspBo.success("成功");
    }

    /**
     * 消息处理流程
     */
    private void msgProcessing(List<String> executed, SpoolContext spoolContext) {
        // The flag holds only the result of the most recently invoked check, not a combination of
        // all of them.
        AtomicBoolean flag = new AtomicBoolean(Boolean.TRUE);
        // Reset first, so an early return from the catch block leaves the context marked as
        // passed.
        spoolContext.setMsgCheckFlag(Boolean.TRUE);
        for (String methodName : executed) {
            try {
                // 按方法名反射调用校验方法
                Class<? extends SpoolMainFlowServiceImpl> clazz = this.getClass();
                // The lookup runs on the runtime class of this instance and needs a method taking
                // exactly one SpoolContext.
                Method method = clazz.getDeclaredMethod(methodName, SpoolContext.class);
                method.setAccessible(true);
                // A null result is stored as null; it passes the continue test below but fails the
                // final TRUE check unless a later check returns TRUE.
                flag.set((Boolean) method.invoke(this, spoolContext));
                // 校验不通过便跳出校验链
                if (!Boolean.FALSE.equals(flag.get())) {
                    continue;
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                SpoolExcBo spoolExcBo = new SpoolExcBo();
                spoolExcBo.setFormat("消息处理流程环节异常结束，{}方法执行异常！ ex:{}");
                String exMsg = "";
                // Exceptions thrown inside a check arrive wrapped, so the target is unwrapped to
                // record the real cause; for example, the missing-configuration DycSpoolException
                // from msgGarbage is handled here with its getMsgDesc text.
                if (e instanceof InvocationTargetException) {
                    Throwable throwable = ((InvocationTargetException) e).getTargetException();
                    if (throwable instanceof DycSpoolException) {
                        DycSpoolException dycSpoolException = ((DycSpoolException) throwable);
                        spoolExcBo.setExc(dycSpoolException);
                        exMsg = dycSpoolException.getMsgDesc();
                    } else {
                        spoolExcBo.setExc(throwable);
                        exMsg = throwable.getMessage();
                    }
                } else {
                    spoolExcBo.setExc(e);
                    exMsg = e.getMessage();
                }
                spoolExcBo.setMsgHsn(spoolContext.getMsgHsn());
                spoolExcBo.setMsgType(spoolContext.getMsgType());
                spoolExcBo.setOrigin(Thread.currentThread().getStackTrace()[1].getMethodName());
                spoolExcBo.setMsgId(spoolContext.getMsgId());
                spoolExcBo.setExcCtx(spoolContext.getMsgData().getBytes(StandardCharsets.UTF_8));
                sysExc.inStorage(spoolExcBo, methodName, exMsg);
                log.error("消息处理流程环节异常结束，{}方法执行异常！ ex:{}", methodName, exMsg);
                // Returning here skips both the single push and the delete call, and leaves
                // msgCheckFlag TRUE.
                return;
            }
            break;
        }
        // 判断流程是否通过
        Boolean check =  Boolean.TRUE.equals(flag.get()) && Boolean.TRUE.equals(spoolContext.getBusinessCheck());
        // 校验通过且未开启批量时单条推送
        if (Boolean.TRUE.equals(check) && SpoolConstants.Base.Status.OFF.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitch())){
            spoolContext.setSpoolExecCount(1);
            spoolPushService.doService(spoolContext);
        }
        // Delete runs whether or not the checks passed.
        spoolDelSubMsgService.doService(spoolContext);
        // This final value is what doBatchExecute reads to decide whether to keep the element.
        spoolContext.setMsgCheckFlag(check);
    }

    /**
     * 垃圾字段校验
     */
    @Override
    public Boolean msgGarbage(SpoolContext spoolContext) {
        // Collects garbage-field rules for the message HSN and type, converts them to condition
        // objects and asks IgnoreService to judge the message.
        MsgGarbageFieldPo msgGarbageFieldPo = new MsgGarbageFieldPo();
        msgGarbageFieldPo.setMsgHsn(spoolContext.getMsgHsn());
        msgGarbageFieldPo.setMsgType(spoolContext.getMsgType());

        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(spoolContext.getMsgHsn());
        List<MsgGarbageFieldPo> msgGarbageFieldPoList = spoolMsgGarbageFieldMapper.selectByAll(msgGarbageFieldPo);
        SpoolHsnMappingPo spoolHsnMapping = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        if (!ObjectUtils.isEmpty(spoolHsnMapping)) {
            msgGarbageFieldPo.setMsgHsn(spoolHsnMapping.getRefHsns());
            // Rules stored under the mapped refHsns are appended to those of the origin HSN, so
            // the mapper must return a modifiable list.
            msgGarbageFieldPoList.addAll(spoolMsgGarbageFieldMapper.selectByAll(msgGarbageFieldPo));
        }
        // No rules at all is treated as an error; the exception reaches msgProcessing wrapped in
        // InvocationTargetException and ends the chain there.
        if (CollectionUtils.isEmpty(msgGarbageFieldPoList)) {
            throw new DycSpoolException(spoolContext.getMsgHsn() + "|" + spoolContext.getMsgType() + "|" + "垃圾数据判断配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        msgGarbageFieldPoList.forEach(item -> {
            // Every rule, including merged ones, is relabelled with the origin HSN of the message.
            item.setMsgHsn(spoolContext.getMsgHsn());
        });
        List<MsgGarbageFieldBo> msgGarbageFieldBoList = new LinkedList<>();
        for (MsgGarbageFieldPo po : msgGarbageFieldPoList) {
            MsgGarbageFieldBo bo = BeanMapper.map(po,MsgGarbageFieldBo.class);
            bo.setId(po.getGarbageFieldId());
            bo.setFieldType("GARBAGE");
            msgGarbageFieldBoList.add(bo);
        }
        // 封装校验条件数据
        FieldValidaBo fieldValidaBo = new FieldValidaBo();
        fieldValidaBo.setSpoolContext(spoolContext);
        fieldValidaBo.setMsgGarbageFieldBoList(msgGarbageFieldBoList);
        // These setters act on the same SpoolContext the caller passed in, so the values stay
        // visible to later checks and services.
        fieldValidaBo.getSpoolContext().setIgnoreType("GARBAGE");
        fieldValidaBo.getSpoolContext().setRecheckingCode("null");
        // recheckingId gets the literal prefix "null" followed by a fresh sequence value.
        fieldValidaBo.getSpoolContext().setRecheckingId("null"+SpoolSequence.nextId());
        return ignoreService.check(fieldValidaBo);
    }

    /**
     * 重复字段校验
     */
    @Override
    public Boolean msgRechecking(SpoolContext spoolContext) {
        // Loads rechecking-field rules and passes them to RecheckingService as a list of
        // conditions.
        MsgRecheckingFieldPo msgRecheckingFieldPo = new MsgRecheckingFieldPo();
        msgRecheckingFieldPo.setMsgHsn(spoolContext.getMsgHsn());
        msgRecheckingFieldPo.setMsgType(spoolContext.getMsgType());

        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(spoolContext.getMsgHsn());
        SpoolHsnMappingPo spoolHsnMapping = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        // Unlike msgGarbage, a found mapping replaces the HSN instead of adding a second query, so
        // only the refHsns rules are loaded.
        if (!ObjectUtils.isEmpty(spoolHsnMapping)) {
            msgRecheckingFieldPo.setMsgHsn(spoolHsnMapping.getRefHsns());
        }

        List<MsgRecheckingFieldPo> msgRecheckingFieldPoList = spoolMsgRecheckingFieldMapper.selectByAll(msgRecheckingFieldPo);
        // Rules are ordered by msgOrder, so the condition list keeps that order.
        msgRecheckingFieldPoList.sort(Comparator.comparing(MsgRecheckingFieldPo::getMsgOrder));
        if (CollectionUtils.isEmpty(msgRecheckingFieldPoList)) {
            throw new DycSpoolException(spoolContext.getMsgHsn() + "|" + spoolContext.getMsgType() + "|" + "重复数据判断配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        msgRecheckingFieldPoList.forEach(item -> {
            item.setMsgHsn(spoolContext.getMsgHsn());
        });
        List<MsgGarbageFieldBo> msgGarbageFieldBoList = new LinkedList<>();
        for (MsgRecheckingFieldPo po : msgRecheckingFieldPoList) {
            // Each rule becomes a condition that the field obtained by fieldRuleObtain is not
            // equal to "null".
            MsgGarbageFieldBo bo = new MsgGarbageFieldBo();
            bo.setId(po.getRecheckingFieldId());
            bo.setFieldType("RECHECKING");
            bo.setFieldRuleObtain(po.getFieldRuleObtain());
            bo.setFieldRuleOperation("!=");
            bo.setFieldRuleValue("null");
            msgGarbageFieldBoList.add(bo);
        }
        // 封装校验条件数据
        RecheckingBo recheckingBo = new RecheckingBo();
        recheckingBo.setMsgGarbageFieldBoList(msgGarbageFieldBoList);
        recheckingBo.setSpoolContext(spoolContext);
        // recheckingId is not set here, so it keeps any value set earlier on the same context,
        // such as the one set by msgGarbage.
        recheckingBo.getSpoolContext().setIgnoreType("RECHECKING");
        recheckingBo.getSpoolContext().setRecheckingCode("null");
        return recheckingService.check(recheckingBo);
    }

    /**
     * 关联字段校验
     */
    @Override
    public Boolean msgBusiness(SpoolContext spoolContext) {
        // Looks up one business rule for the task, type and HSN, then delegates the verdict to
        // BusinessService.
        MsgBusinessRulesPo msgBusinessRulesPo = new MsgBusinessRulesPo();
        msgBusinessRulesPo.setMsgTaskId(spoolContext.getMsgTaskRulesPo().getMsgTaskId());
        msgBusinessRulesPo.setMsgType(spoolContext.getMsgType());
        msgBusinessRulesPo.setMsgHsn(spoolContext.getMsgHsn());

        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(spoolContext.getMsgHsn());
        SpoolHsnMappingPo spoolHsnMapping = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        // A found mapping swaps in the refHsns for the rule lookup only.
        if (!ObjectUtils.isEmpty(spoolHsnMapping)) {
            msgBusinessRulesPo.setMsgHsn(spoolHsnMapping.getRefHsns());
        }

        msgBusinessRulesPo = spoolMsgBusinessRulesMapper.selectByAllOne(msgBusinessRulesPo);
        // A missing business rule lets the message pass: businessCheck is set TRUE and the chain
        // continues.
        if (ObjectUtils.isEmpty(msgBusinessRulesPo)) {
            // 配置不存在不影响数据正常流转
            log.warn(spoolContext.getMsgHsn() + "|" + spoolContext.getMsgType() + "|" + "关联数据判断配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
            spoolContext.setBusinessCheck(Boolean.TRUE);
            return Boolean.TRUE;
        }
        // The loaded rule is relabelled with the origin HSN before it is handed on, so
        // BusinessService sees the message's own HSN.
        msgBusinessRulesPo.setMsgHsn(spoolContext.getMsgHsn());
        BusinessBo businessBo = new BusinessBo();
        businessBo.setMsgBusinessRulesPo(msgBusinessRulesPo);
        businessBo.setSpoolContext(spoolContext);
        return businessService.check(businessBo);
    }
}
