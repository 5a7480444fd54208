/*
 * Request data for submitting an after-sales order in the special-offer area. It carries the
 * order, activity and user identifiers, the customer's expectation, the problem description with
 * its evidence, the service type, and the returned SKU lines. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 〈特惠专区提交售后单〉 <br>
 *
 */
@Data
public class WelfareSubmitServiceOrderReqBo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances keep deserializing while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 订单编号
     */
    private String orderId;

    /**
     * 活动编号
     */
    private String extActivityId;

    /**
     * 用户id collectiveId
     */
    private String userId;

    /**
     * 客户期望
     */
    private Integer customerExpect;

    /**
     * 问题描述
     */
    private String questionDesc;

    /**
     * 问题申报 凭证
     */
    private String questionPic;

    /**
     * 是否需要检测报告: 1-是
     */
    private Integer isNeedDetectionReport;

    /**
     * 售后服务类型
     */
    private String serviceType;

    /**
     * 退货商品明细清单
     */
    private List<ServiceSkuItem> skuList;


    /**
     * This class is static, so SKU lines can be built and serialized without an outer request
     * instance.
     */
    @Data
    public static class ServiceSkuItem implements Serializable {

        /**
         * This class needs its own version ID because each list element is serialized as a
         * separate class.
         */
        private static final long serialVersionUID = 1L;

        /**
         * skuid
         */
        private String skuId;

        /**
         * sku名称字段
         */
        private String skuName;

        /**
         * 退货sku数量
         */
        private Integer returnNum;

        /**
         * 原价
         */
        private BigDecimal price;

        /**
         * 参与特惠活动的电商价
         */
        private BigDecimal ecPrice;
    }
}
