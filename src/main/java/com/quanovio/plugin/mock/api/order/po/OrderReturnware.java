/*
 * Serializable data holder for a return or return-to-stock order: a pickup flag, a pickup address
 * split into province, city, county and village ids plus detail text, a pickup time window, the
 * external order number, the key and a return flag. Lombok @Data generates its accessors, equals,
 * hashCode and toString. The 0/1 codes in the field comments are not checked here, and the Integer
 * fields may be null.
 */
package com.quanovio.plugin.mock.api.order.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 退货退库单pos机器 PO
 *
 */
@Data
public class OrderReturnware implements Serializable {

    	/**
    	 * A fixed serialVersionUID keeps the serialized form stable, so changing it stops older
    	 * serialized instances from deserializing.
    	 */
    	private static final long serialVersionUID = 855465194859073813L;

    	/**
         * 取货方式
         * 0不取货1需要取货
         */
        private Integer pickwareType;

        /**
         * 省份id
         */
        private String pickwareProvince;

        /**
         * 城市id
         */
        private String pickwareCity;

        /**
         * 县城id
         */
        private String pickwareCounty;

        /**
         * 乡镇id
         */
        private String pickwareVillage;

        /**
         * 详细地址
         */
        private String pickwareAddress;

        /**
         * 取货起始时间
         */
        private String pickwareStartTime;

        /**
         * 取货结束时间
         */
        private String pickwareEndTime;

        /**
         * 外部订单号hsn
         */
        private String serviceId;

        /**
         * 主键id
         */
        private Integer id;

        /**
         * 是否退库(只针对物流开票等不需要退货的场景) 0:需要退货 1:不需要退货
         */
        private  Integer   isReturn;

}
