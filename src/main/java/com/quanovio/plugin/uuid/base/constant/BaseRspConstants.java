/*
 * Shared response constants: code "0" with a success text, code "1" with failure and system-error
 * texts.
 */
package com.quanovio.plugin.uuid.base.constant;

public class BaseRspConstants {

    public static final String CODE_SUCCESS = "0";
    public static final String RSP_DESC_SUCCESS = "成功";

    public static final String CODE_FAILUR = "1";
    public static final String RSP_DESC_FAILUR = "失败";
    public static final String RSP_DESC_ERROR = "系统异常";

}
