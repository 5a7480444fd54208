/*
 * Business error codes for the mock order API, each pairing a code string with a Chinese message
 * that callers read through the two getters. Codes are strings such as "3404" or "1002", so
 * compare them with equals rather than as numbers.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 模拟接口的业务错误码
 */
public enum BusinessCode {

    NO_ORDER("3404", "订单不存在!"),
    LESS_THAN("1002", "订单状态不允许此操作!"),
    ORDER_UNCONFIRMED("1004", "订单未确认!"),
    SEND_EXCEED_SUM("1005", "发货数量超过订单数量!"),
    ORDER_STATUS_ERROR("1006", "订单状态错误!"),
    ORDER_ADD_ERROR("1007", "订单新增失败!"),
    MESSAGE_DELETE_ERROR("1008", "消息删除失败!"),
    OPER_MONEY_FALL("1009", "金额校验失败!"),
    ORDER_RETURN_ERROR("1011", "售后单不存在!"),
    ORDER_RETURN_NO_APPLY_STATE("1012", "售后单不在申请状态!"),
    NO_SON_FALL("1013", "父订单不能执行此操作!");

    private final String code;

    private final String message;

    BusinessCode(String code, String message) {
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
