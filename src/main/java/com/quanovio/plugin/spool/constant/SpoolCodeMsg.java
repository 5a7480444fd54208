/*
 * Lists the fixed response codes for the troubleshooting platform. Each pairs a string code from
 * "0" to "10" with a Chinese description, which callers read through getCode and getMessage.
 */
package com.quanovio.plugin.spool.constant;

/**
 * 排障平台响应码与描述
 */
public enum SpoolCodeMsg {
    /**
     * Codes are strings, so compare them with equals rather than as numbers.
     */
    SUCCESS("0", "成功"),
    ERROR("1", "失败"),
    NOT_START("2", "任务未启动"),
    IS_START("3", "任务已启动"),
    ALREADY_EXISTS("4", "已存在"),
    NOT_EXISTS("5", "不存在"),
    CREATION_FAILED("6", "创建失败"),
    CHANGE_FAILED("7", "修改失败"),
    APP_ARG_ERROR("8", "参数错误"),
    SELECT_FAILED("9", "查询失败"),
    EXT_REQUEST_FAILED("10", "外部请求失败");

    private final String code;
    private final String message;

    SpoolCodeMsg(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
