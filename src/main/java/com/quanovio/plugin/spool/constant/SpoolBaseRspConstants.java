/*
 * Shared response constants for the troubleshooting platform: string and integer result codes
 * paired with Chinese description texts, plus availability flags each kept as a Chinese display
 * label and an English key.
 */
package com.quanovio.plugin.spool.constant;

/**
 * 排障平台基础响应码
 */
public class SpoolBaseRspConstants {

    public static final Integer NUM_PROGRESS = -1;
    // 成功报文
    /**
     * 返回码信息
     */
    public static final String CODE_SUCCESS = "0";
    /**
     * Four-digit codes form their own family: "0000" for success, and "7777", "8888" and "9999"
     * for failures, each paired with the description declared just below it.
     */
    public static final String RESP_CODE_SUCCESS = "0000";
    public static final Integer NUM_SUCCESS = 0;
    public static final String RSP_DESC_SUCCESS = "成功";
    public static final String RESP_CODE_FAILURE_BEFORE = "7777";
    public static final String RESP_DESC_FAILURE_BEFORE = "冥等服务异常！";
    public static final String RESP_CODE_FAILURE_SERVICE = "8888";
    public static final String RESP_DESC_FAILURE_SERVICE = "处理服务异常！";
    public static final String RESP_CODE_FAILURE_AFTER = "9999";
    public static final String RSP_DESC_FAILURE_AFTER = "后置服务异常！";
    /**
     * 错误返回的码
     */
    public static final String CODE_FAILUR = "1";
    public static final Integer NUM_FAILUR = 1;

    public static final Integer PUSH_FAILUR = 11;
    public static final String RSP_DESC_FAILUR = "失败";
    public static final String RSP_DESC_ERROR = "系统异常";

    /**
     * 可用
     */
    public static final String AVAILABLE_VALUE = "可用";

    public static final String AVAILABLE = "available";
    /**
     * 不可用
     */
    public static final String UNAVAILABLE_VALUE = "不可用";
    public static final String UNAVAILABLE = "unavailable";

}
