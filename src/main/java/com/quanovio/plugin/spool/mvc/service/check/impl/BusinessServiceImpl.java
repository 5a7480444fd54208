/*
 * Runs the business check for one spooled message and decides whether it must be retried. It reads
 * the rechecking field paths configured for the message's hsn (or for the hsn it is mapped to),
 * pulls those values from the message JSON, joins them with "_" and adds their MD5 to the JSON as
 * "checkId". The message is then checked either by looking up stored associated data (business ESB
 * "JUDGMENT") or by posting the JSON to the configured ESB url. A failed check is written to the
 * abnormal pool and check starts a retry job; a passing check closes it.
 */
package com.quanovio.plugin.spool.mvc.service.check.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.mapper.SpoolHsnMappingMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgRecheckingFieldMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentAfterMapper;
import com.quanovio.plugin.spool.mvc.model.bo.AbnormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.BusinessBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.exter.DycUocVerifyMsgServiceRspBo;
import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingFieldPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentAfterPo;
import com.quanovio.plugin.spool.mvc.service.check.BusinessService;
import com.quanovio.plugin.spool.mvc.service.job.RetryCheckJob;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.spool.AbnormalSpoolService;
import com.quanovio.plugin.spool.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * The class BusinessServiceImpl.
 */
@Service
public class BusinessServiceImpl implements BusinessService {

    private static final Logger log = LoggerFactory.getLogger(BusinessServiceImpl.class);

    @Resource
    private SpoolMsgRecheckingFieldMapper spoolMsgRecheckingFieldMapper;

    @Autowired
    private AbnormalSpoolService abnormalSpoolService;

    @Autowired
    private AbilityRetryService abilityRetryService;
    @Autowired
    private SpoolVerifyIdempotentAfterMapper afterMapper;
    @Autowired
    private SpoolHsnMappingMapper spoolHsnMappingMapper;
	
    /**
     * 服务： 消息业务检查
     *
     * @param businessBo the businessBo
     * @return java.lang.Boolean
     **/
    @Override
    @SpoolLinkLog
    public Boolean check(BusinessBo businessBo) {
        SpoolContext spoolContext = businessBo.getSpoolContext();
        // 业务API校验
        /**
         * 1.获取配置字段信息
         * 2.获取到请求字段
         * 3.构建checkId
         */
        MsgRecheckingFieldPo msgRecheckingFieldPo = new MsgRecheckingFieldPo();
        msgRecheckingFieldPo.setMsgHsn(spoolContext.getMsgHsn());
        msgRecheckingFieldPo.setMsgType(spoolContext.getMsgType());
        // 查询匹配主件
        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(spoolContext.getMsgHsn());
        // The mapping is looked up by the message's own hsn. When a row exists, its refHsns
        // replaces the hsn used to query the field configuration, so a mapped hsn reuses the
        // configuration of the hsn it refers to.
        spoolHsnMappingPo = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        if (!ObjectUtils.isEmpty(spoolHsnMappingPo)) {
            msgRecheckingFieldPo.setMsgHsn(spoolHsnMappingPo.getRefHsns());
        }

        List<MsgRecheckingFieldPo> msgRecheckingFieldPoList = spoolMsgRecheckingFieldMapper.selectByAll(msgRecheckingFieldPo);
        // The config rows may come back under the referenced hsn; each one is given the message's
        // own hsn again.
        msgRecheckingFieldPoList.forEach(item -> item.setMsgHsn(spoolContext.getMsgHsn()));
        JSONObject msgData = spoolContext.getMsgDataJson();
        List<String> recheckingCodeList = new LinkedList<>();
        for (MsgRecheckingFieldPo po : msgRecheckingFieldPoList) {
            // A path the message lacks reads as null, and the + "" turns that into the text
            // "null", so every config row adds one segment. Example: values 1001 and "A" join
            // below into "1001_A", in the order the mapper returns the rows.
            recheckingCodeList.add(JSONPath.read(msgData.toJSONString(), po.getFieldRuleObtain()) + "");
        }

        String recheckingCode = String.join("_", recheckingCodeList);
        String recheckingId = SecureUtil.md5(recheckingCode);
        msgData.put("checkId", recheckingId);
        // The hsn added here comes from the business rule, not from the context; postJudgment
        // reads it back for its error message.
        msgData.put("hsn", businessBo.getMsgBusinessRulesPo().getMsgHsn());
        String esb  = businessBo.getMsgBusinessRulesPo().getBusinessEsb();
        String hsn = businessBo.getMsgBusinessRulesPo().getMsgHsn();
        // Both counters are raised before the branch. postJudgment and externalRspCheck insert a
        // new abnormal-pool row only when the raised abnormal count equals 1; at any other value
        // they update the existing row.
        spoolContext.setSpoolExecCount(spoolContext.getSpoolExecCount() + 1);
        spoolContext.setAbnormalSpoolExecCount(spoolContext.getAbnormalSpoolExecCount() + 1);
        Boolean check = null ;
        // "JUDGMENT" selects a local database lookup. Any other businessEsb value is used as the
        // url for an HTTP POST.
        if("JUDGMENT".equals(businessBo.getMsgBusinessRulesPo().getBusinessEsb())){
            check = postJudgment(msgData,businessBo.getMsgBusinessRulesPo().getBusinessReqExtraction(),spoolContext);
        } else {
            check =  externalRspCheck(esb,msgData.toJSONString(),hsn,spoolContext);
        }
        // spoolType is set to "1" on both paths before the retry service is called. FALSE starts a
        // retry job that runs RetryCheckJob; TRUE closes the job. If postJudgment throws, neither
        // call is made.
        if(Boolean.FALSE.equals(check)){

            spoolContext.setSpoolType("1");
            spoolContext.setSpoolClassJob(RetryCheckJob.class);
            abilityRetryService.startJob(spoolContext);

        } else {
            spoolContext.setSpoolType("1");
            abilityRetryService.closeJob(spoolContext);
        }

        return check;
    }

    /**
     * 服务： 判定API调用
     *
     * @param jsonObject the msgData
     * @param businessReqExtraction the businessReqExtraction
     * @param spoolContext the spoolContext
     * @return java.lang.Boolean
     **/
    public Boolean postJudgment(JSONObject jsonObject,String businessReqExtraction,SpoolContext spoolContext) {
        // A blank extraction config throws a DycSpoolException naming the hsn that check put into
        // the JSON. Nothing is written to the abnormal pool in that case.
        if (StringUtils.isNotBlank(businessReqExtraction)) {
            // The same literal is used as the split pattern and as the join separator; it holds no
            // regex metacharacters, so split treats it as plain text. Example: config
            // "$.a0>_<0$.b" with hsn H, a=1, b=2 gives the key "H0>_<010>_<02".
            String regex = "0>_<0";
            String[] split = businessReqExtraction.split(regex);
            List<String> recheckingCodeList = new ArrayList<>();
            // 拼接hsn
            recheckingCodeList.add(spoolContext.getMsgHsn() + "");
            for (String path : split) {
                recheckingCodeList.add(JSONPath.read(jsonObject.toJSONString(), path) + "");
            }
            String associatedData = String.join(regex, recheckingCodeList);
            // The key must equal the stored associated data exactly, including the separator and
            // any "null" segments.
            List<VerifyIdempotentAfterPo> verifyIdempotentAfterPos = afterMapper.selectByAssociatedData(associatedData);
            // Any matching row passes. With no match the message is stored in the abnormal pool like
            // a failed outside check, FALSE is returned and businessCheck is left as it was.
            if (!ObjectUtil.isEmpty(verifyIdempotentAfterPos)) {
                spoolContext.setBusinessCheck(Boolean.TRUE);
                return Boolean.TRUE;
            }
            AbnormalStorageBo abnormalStorageBo = new AbnormalStorageBo();
            abnormalStorageBo.setSpoolContext(spoolContext);
            abnormalStorageBo.setErrorReason(associatedData + "|关联数据" + SpoolCodeMsg.NOT_EXISTS.getMessage());
            // The same first-attempt test as in externalRspCheck: insert when the abnormal count
            // is 1, otherwise update.
            if (Objects.equals(spoolContext.getAbnormalSpoolExecCount(), 1)) {
                abnormalSpoolService.inStorage(abnormalStorageBo);
            } else {
                abnormalSpoolService.inStorageUpdate(abnormalStorageBo);
            }
        } else {
            throw new DycSpoolException(jsonObject.get("hsn") + "|" + "关联数据判断配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        return Boolean.FALSE;
    }


    /**
     * 服务： 外部依赖接口调用
     *
     * @param url   the url
     * @param req   the req
     * @param hsn   the hsn
     * @param spoolContext the spoolContext
     * @return java.lang.Boolean
     **/
    private Boolean externalRspCheck(String url, String req, String hsn, SpoolContext spoolContext) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=UTF-8");

        // Starts as "{}" so the catch block still has text to parse when the HTTP call itself
        // throws.
        String businessRsp = "{}";
        try {

            // The callback turns any non-200 status into a DycSpoolException. The catch below
            // handles it as a failed check.
            businessRsp = HttpUtil.doPostJson(url, req, (status, map) -> {
                if (status != HttpStatus.OK.value()) {
                    throw new DycSpoolException(SpoolCodeMsg.EXT_REQUEST_FAILED.getMessage() + status);
                }
                return map;
            }, headerMap);
            DycUocVerifyMsgServiceRspBo rspBo = JSON.parseObject(businessRsp, DycUocVerifyMsgServiceRspBo.class);

            // Only response code "0" passes. For any other code, the raw response body becomes the
            // error reason.
            if ("0".equals(rspBo.getCode())) {
                spoolContext.setBusinessCheck(Boolean.TRUE);
                return Boolean.TRUE;
            } else {
                AbnormalStorageBo abnormalStorageBo = new AbnormalStorageBo();

                abnormalStorageBo.setSpoolContext(spoolContext);
                abnormalStorageBo.setErrorReason(businessRsp);
                abnormalStorageBo.getSpoolContext().setAbnormalSpoolExecCount(spoolContext.getAbnormalSpoolExecCount());

                if (Objects.equals(spoolContext.getAbnormalSpoolExecCount(),1)) {
                    abnormalSpoolService.inStorage(abnormalStorageBo);
                } else {
                    abnormalSpoolService.inStorageUpdate(abnormalStorageBo);
                }
                // businessCheck is set to FALSE only on this path. The exception path below and
                // postJudgment's no-match path leave it unchanged.
                spoolContext.setBusinessCheck(Boolean.FALSE);
                return Boolean.FALSE;

            }

        } catch (Exception e) {
            // Non-200 statuses, connection errors and response-parse errors all end up here and
            // count as a failed check, not as a thrown error.
            log.error("{} 关联数据判断异常！ ex:{}", hsn, e.getMessage());
            e.printStackTrace();
            AbnormalStorageBo abnormalStorageBo = new AbnormalStorageBo();

            abnormalStorageBo.setSpoolContext(spoolContext);
            Object rspData;
            // When the body is valid JSON it is nested as an object. Otherwise it is kept as a
            // string, so the error reason below is always valid JSON, for example
            // {"rspData":{...},"exc":"H_timeout"}.
            try {
                rspData = JSON.parseObject(businessRsp);
            } catch (Exception parseEx) {
                rspData = businessRsp;
            }
            JSONObject errorReason = new JSONObject();
            errorReason.put("rspData", rspData);
            errorReason.put("exc", hsn + "_" + e.getMessage());
            abnormalStorageBo.setErrorReason(errorReason.toJSONString());
            abnormalStorageBo.getSpoolContext().setAbnormalSpoolExecCount(spoolContext.getAbnormalSpoolExecCount());

            if (Objects.equals(spoolContext.getAbnormalSpoolExecCount(),1)) {
                abnormalSpoolService.inStorage(abnormalStorageBo);
            } else {
                abnormalSpoolService.inStorageUpdate(abnormalStorageBo);
            }
            return Boolean.FALSE;
        }

    }


}
