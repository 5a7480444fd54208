/*
 * Integer constants for order handling, held as boxed Integers, so compare them with equals; == is
 * reliable only within the Integer cache range. PUSH_SHIP_SPLIT and JD_PUSH_SHIP_SPLIT both hold
 * 101, the number PushTypeEnum gives its two split-ship types.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 订单常量
 */
public class OrderCommConstant {

    public static final Integer INT_ZERO = 0;

    public static final Integer INT_ONE = 1;

    public static final Integer INT_TOW = 2;

    public static final Integer INT_THREE = 3;

    public static final Integer INT_FOUR = 4;

    public static final Integer INT_FIVE = 5;

    /** 同意取消 */
    public static final Integer CANCEL_FLAG_OK = 1;

    /** 拒绝取消 */
    public static final Integer CANCEL_FLAG_NO = 2;

    /** 拆单发货推送类型 */
    public static final Integer PUSH_SHIP_SPLIT = 101;

    /** 京东拆单发货推送类型 */
    public static final Integer JD_PUSH_SHIP_SPLIT = 101;

    private OrderCommConstant() {
    }
}
