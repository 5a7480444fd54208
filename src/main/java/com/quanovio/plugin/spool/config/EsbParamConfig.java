/*
 * Calls an external ESB endpoint by HTTP POST with a JSON body to fetch or delete messages for a
 * supplier code (hsn). pack wraps each business body with common fields: a timestamp in seconds, a
 * serial number, and each configured key that is not blank. For hsn values starting with "jd" it
 * also adds an org id, then merges both parts into one object. A non-200 status throws inside the
 * response handler. Every exception in the call is caught and recorded through sysExc with the
 * request body as context, then turned into null for a fetch or an error string for a delete.
 */
package com.quanovio.plugin.spool.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.service.base.SysExc;
import com.quanovio.plugin.spool.utils.HttpUtil;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * ESB接口 参数 配置
 */

@Component
public class EsbParamConfig {

    private static final Logger log = LoggerFactory.getLogger(EsbParamConfig.class);

    // 横纵拦截
    @Autowired
    private SysExc           sysExc;

    // suid生成
    @Autowired
    private IdGenerator      idGenerator;

    //*****************************************************  固定值
    // 时间戳
    public static final String TIME_STAMP                 = "timeStamp";
    // ESB交易单号
    public static final String SERIAL_NUMBER              = "serialNumber";
    /**
     * Prefix of the serial number; pack appends idGenerator.batchId() to it for each request.
     */
    public static final String SERIAL_CODE                = "DYC_SPOOL";

    //*****************************************************  配置参-动态值
    // 生产区oapkey
    public static final String OAPKEY                     = "oapkey";
    /**
     * The empty default leaves oapkey out of requests, because pack skips blank values; accId and
     * appkey below follow the same rule.
     */
    @Value("${ESB_CGD_OAPKEY:}")
    private String             oapkeyValue;
    // accId
    public static final String ACC_ID                     = "accId";
    @Value("${ESB_CGD_ACC_ID:}")
    private String             accIdValue;

    public static final String APPKEY                     = "appkey";
    @Value("${ESB_CGD_APPKEY:}")
    private String             appkeyValue;
    //*****************************************************  令牌-动态参
    public static final String TOKEN                      = "token";

    /**
     * Blank by default, which turns off org id injection in pack.
     */
    @Value("${jd.default.orgId:}")
    private String             orgId;

    /**
     * Name of the body field that receives orgId; it defaults to the literal key orgId.
     */
    @Value("${jd.default.param:orgId}")
    private String             param;

    /**
     * Returns the response's result array, or its data array when result is absent; it returns
     * null when both are missing or when any failure is caught. type must be a decimal integer
     * string: Integer.valueOf runs before the try, so a bad value throws to the caller and is not
     * recorded.
     */
    public JSONArray requestGet(String esbUrl, String hsn, String type) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=UTF-8");
        // request-body
        JSONObject data = new JSONObject();
        data.put("hsn", hsn);
        data.put("type",Integer.valueOf(type));

        try{
            return HttpUtil.doPostJson(esbUrl, pack(data).toJSONString(), (status, map) -> {
                if (status != HttpStatus.OK.value()) {
                    throw new DycSpoolException(SpoolCodeMsg.EXT_REQUEST_FAILED.getMessage() + status + " " + map);
                }
                log.info("供应商:{} 消息类型:{} 能力请求-获取消息:{}", hsn, type, map);

                JSONObject rspJson = JSON.parseObject(map);
                JSONArray resultArray =  rspJson.getJSONArray("result");
                // When result is absent, data is tried next; if both are missing, null is
                // returned.
                if(resultArray == null){
                    resultArray = rspJson.getJSONArray("data");
                }
                return resultArray;
            }, headerMap);
        }catch (Exception ex){
            // 横纵
            SpoolExcBo spoolExcBo = new SpoolExcBo();
            spoolExcBo.setFormat("能力请求-获取消息异常！ ex:{}");
            spoolExcBo.setExc(ex);
            spoolExcBo.setMsgHsn(hsn);
            spoolExcBo.setMsgType(type);
            // Index 0 of the stack trace is getStackTrace itself and index 1 is the current frame,
            // so origin records this method's name.
            spoolExcBo.setOrigin(Thread.currentThread().getStackTrace()[1].getMethodName());
            // The stored context is the business body, including any org field that pack added to
            // it, but without the common fields.
            spoolExcBo.setExcCtx(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
            sysExc.inStorage(spoolExcBo, ex.getMessage());
            return null;
        }

    }


    /**
     * Returns the raw response body on a 200 status, or a formatted error message on any failure;
     * callers tell the two apart only by content. type is used only in the failure record.
     */
    public String requestDel(String esbUrl, String hsn, String type, String msgId) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=UTF-8");
        // request-body
        JSONObject data = new JSONObject();
        data.put("hsn", hsn);
        data.put("id", msgId);

        String rsp;
        try{
            rsp = HttpUtil.doPostJson(esbUrl, pack(data).toJSONString(), (status, map) -> {
                if (status != HttpStatus.OK.value()) {
                    throw new DycSpoolException(SpoolCodeMsg.EXT_REQUEST_FAILED.getMessage() + status + " " + map);
                }
                return map;
            }, headerMap);
        }catch(Exception ex){

            rsp = String.format("能力请求-删除消息异常！ex:%s", ex.getMessage());

            // 横纵
            SpoolExcBo spoolExcBo = new SpoolExcBo();
            spoolExcBo.setFormat("能力请求-删除消息异常！ ex:{}");
            spoolExcBo.setExc(ex);
            spoolExcBo.setMsgHsn(hsn);
            spoolExcBo.setMsgType(type);
            spoolExcBo.setOrigin(Thread.currentThread().getStackTrace()[1].getMethodName());
            spoolExcBo.setExcCtx(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
            spoolExcBo.setMsgId(msgId);
            sysExc.inStorage(spoolExcBo, ex.getMessage());

        }

        return rsp;
    }

    /**
     * Mutates data in place when it adds the org field, which is why the callers' failure records
     * include that field.
     */
    private JSONObject pack(JSONObject data) {
        JSONObject baseJson = JSON.parseObject("{}");
        baseJson.put(TIME_STAMP, TimeUtils.getNowTimeSecond());
        // For example, DYC_SPOOL followed by the batch id gives a distinct serial for each
        // request.
        baseJson.put(SERIAL_NUMBER, SERIAL_CODE + idGenerator.batchId());
        if (StringUtils.isNotBlank(oapkeyValue)) {
            baseJson.put(OAPKEY, oapkeyValue);
        }
        if (StringUtils.isNotBlank(appkeyValue)) {
            baseJson.put(APPKEY, appkeyValue);
        }
        if (StringUtils.isNotBlank(accIdValue)) {
            baseJson.put(ACC_ID, accIdValue);
        }

        String hsn = data.getString("hsn");
        // Only hsn values starting with lowercase "jd" get the org field; for example, hsn jd01
        // with the default param adds orgId to the body.
        if (StringUtils.isNotBlank(orgId) && StringUtils.isNotBlank(hsn) && hsn.startsWith("jd")) {
            data.put(param, orgId);
        }

        // 公共参数与业务参数合并为一个JSON对象
        String baseJsonString =  baseJson.toJSONString();
        String dataString = data.toJSONString();
        // Merges by text: {"a":1} and {"b":2} join as {"a":1}{"b":2}, then "}{" becomes a comma,
        // giving {"a":1,"b":2}. The replace acts on every occurrence of "}{" in the text, not only
        // at the join point.
        String rspString = baseJsonString + dataString;
        if (rspString.contains("}{")) {
            rspString = rspString.replace("}{", ",");
        }

        return JSON.parseObject(rspString);
    }


}
