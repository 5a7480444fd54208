/*
 * Push message types with their labels. The type number is not unique: ORDER_ACCEPTED and
 * ORDER_REJECTED share 5, the two split-ship constants share 101, and 102, 106 and 1014 are each
 * shared by a success and a failure constant. A type number alone therefore cannot pick one
 * constant; only the message tells them apart.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 推送消息类型
 */
public enum PushTypeEnum {

    ORDER_ACCEPTED(5, "妥投"),
    ORDER_REJECTED(5, "拒收"),
    ORDER_CANCEL(10, "订单取消"),
    WELFARE_ORDER_STATUS(100, "福利订单状态变更"),
    ORDER_SPLIT_SHIP(101, "拆单发货"),
    JD_ORDER_SPLIT_SHIP(101, "京东拆单发货"),
    RETURN_ORDER_SUCCESS(102, "售后审核通过"),
    RETURN_ORDER_FAIL(102, "售后审核驳回"),
    JD_AFTER_ORDER_STATUS_CHANGE(104, "京东售后状态变更"),
    ORDER_CANCEL_APPROVAL_RESULT_SUCCESS(106, "取消审核通过"),
    ORDER_CANCEL_APPROVAL_RESULT_FAIL(106, "取消审核驳回"),
    WELFARE_SERVICE_ORDER_STATUS(1000, "福利售后单状态变更"),
    INVOICE_INFO(1012, "发票信息"),
    INVOICE_PROGRESS(1013, "发票进度"),
    RETURN_CANCEL_INVOICE_SUCCESS(1014, "发票冲红成功"),
    RETURN_CANCEL_INVOICE_FAIL(1014, "发票冲红失败"),
    RETURN_TICKET_SUCCESS(1015, "退票成功");

    private final Integer type;

    private final String message;

    PushTypeEnum(Integer type, String message) {
        this.type = type;
        this.message = message;
    }

    public Integer getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
