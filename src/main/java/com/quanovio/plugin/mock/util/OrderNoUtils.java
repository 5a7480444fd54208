package com.quanovio.plugin.mock.util;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

/**
 * 单号生成: order, ship, waybill and invoice numbers, all digits
 */
public class OrderNoUtils {

    private OrderNoUtils() {
    }

    /** 订单号 */
    public static String getOrderNo() {
        return IdUtil.getSnowflakeNextIdStr();
    }

    /** 通用单号 */
    public static String getNo() {
        return IdUtil.getSnowflakeNextIdStr();
    }

    /** 物流单号 */
    public static String getWLNo() {
        return IdUtil.getSnowflakeNextIdStr();
    }

    /** 发票号: the invoice type then a number */
    public static String getInvoiceId(Integer invoiceType) {
        return (invoiceType == null ? 0 : invoiceType) + IdUtil.getSnowflakeNextIdStr();
    }

    /** 发票代码, 8 digits, so it fits an int */
    public static String getInvoiceCode(Integer invoiceType) {
        return (invoiceType == null || invoiceType < 1 || invoiceType > 9 ? 1 : invoiceType) + RandomUtil.randomNumbers(7);
    }
}
