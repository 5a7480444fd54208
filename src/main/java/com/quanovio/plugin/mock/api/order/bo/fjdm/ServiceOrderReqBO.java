/*
 * Holds the JSON request for creating an after-sales service order as a plain data bean with no
 * behaviour of its own. Jackson binds each field by the key in its @JsonProperty annotation, and
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString it uses. Top-level
 * fields describe the order, package and service type. Nested static classes group the customer,
 * pickup, return and line-item data, each bound from a nested JSON object, or for Detail from an
 * array. Every field is a boxed or reference type, so a key missing from the JSON leaves that
 * field null rather than false or zero.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.util.List;

/**
 * sales.d.newserviceorder.add接口入参
 **/
@Data
public class ServiceOrderReqBO extends BaseEntity {

    /**
     * 附加参数--具体值
     */
    @JsonProperty("param")
    private String param;

    /**
     * 订单id
     */
    @JsonProperty("orderId")
    private String orderId;

    /**
     * 包裹ID
     */
    @JsonProperty("packageId")
    private String packageId;

    /**
     * 售后单类型：
     * 1-送修单
     * 2-退货单
     */
    @JsonProperty("serviceType")
    private Integer serviceType;

    /**
     * 问题描述
     */
    @JsonProperty("questionDesc")
    private String questionDesc;

    /**
     * 问题图片：
     * 多张图片中间以逗号隔开
     */
    @JsonProperty("questionPic")
    private String questionPic;

    /**
     * 订单是否有包装及配件：true-有，false-无
     */
    @JsonProperty("isHasPackage")
    private Boolean isHasPackage;

    /**
     * 包装及配件描述
     */
    @JsonProperty("packageDesc")
    private Integer packageDesc;

    /**
     * 是否需要检测报告：true-是，false-否
     */
    @JsonProperty("isNeedDetectionReport")
    private Boolean isNeedDetectionReport;

    /**
     * 客户信息
     */
    @JsonProperty("customer")
    private Customer customer;


    /**
     * 取件信息
     */
    @JsonProperty("pickware")
    private Pickware pickware;

    /**
     * 退回信息
     */
    @JsonProperty("returnware")
    private Returnware returnware;

    /**
     * 商品明细
     */
    @JsonProperty("detail")
    private List<Detail> detail;

    /**
     * 平台回写服务单
     */
    @JsonProperty("serviceId")
    private String serviceId;

    private List<Long> wareIds;

    /**
     * Bound from the "customer" object. All six fields are strings, so phone numbers and postcodes
     * keep leading zeros and any formatting exactly as they were sent.
     */
    @Data
    public static class Customer {
        /**
         * 客户名
         */
        @JsonProperty("customerName")
        private String customerName;

        /**
         * 联系人
         */
        @JsonProperty("customerContactName")
        private String customerContactName;

        /**
         * 联系电话：固话或手机
         */
        @JsonProperty("customerTel")
        private String customerTel;

        /**
         * 手机
         */
        @JsonProperty("customerMobilePhone")
        private String customerMobilePhone;

        /**
         * 邮箱
         */
        @JsonProperty("customerEmail")
        private String customerEmail;

        /**
         * 邮编
         */
        @JsonProperty("customerPostcode")
        private String customerPostcode;
    }

    /**
     * The region codes here are numeric: Integer for province, city and county, and Long for the
     * village level. The pickup window start and end times are kept as raw strings and never
     * parsed, so their format is whatever the caller sends.
     */
    @Data
    public static class Pickware {
        /**
         * 取件类型：
         * 1-上门取件
         * 2-客户自送
         */
        @JsonProperty("pickwareType")
        private Integer pickwareType;


        /**
         * 取件地址
         * 省代码
         */
        @JsonProperty("pickwareProvince")
        private Integer pickwareProvince;

        /**
         * 市代码
         */
        @JsonProperty("pickwareCity")
        private Integer pickwareCity;

        /**
         * 县代码
         */
        @JsonProperty("pickwareCounty")
        private Integer pickwareCounty;

        /**
         * 乡镇代码
         */
        @JsonProperty("pickwareVillage")
        private Long pickwareVillage;

        /**
         * 详细地址
         */
        @JsonProperty("pickwareAddress")
        private String pickwareAddress;

        /**
         * 开始时间
         */
        @JsonProperty("pickwareStartTime")
        private String pickwareStartTime;

        /**
         * 结束时间
         */
        @JsonProperty("pickwareEndTime")
        private String pickwareEndTime;

    }

    /**
     * Unlike in Pickware, every region code here is a String. Code that copies an address between
     * the two types must convert between the numeric and string forms.
     */
    @Data
    public static class Returnware {
        /**
         * 退回方式：
         * 1-客户自取
         * 2-随件退回
         */
        @JsonProperty("returnwareType")
        private Integer returnwareType;

        /**
         * 退回地址
         * 省代码
         */
        @JsonProperty("returnwareProvince")
        private String returnwareProvince;

        /**
         * 市代码
         */
        @JsonProperty("returnwareCity")
        private String returnwareCity;

        /**
         * 县代码
         */
        @JsonProperty("returnwareCounty")
        private String returnwareCounty;

        /**
         * 乡镇代码
         */
        @JsonProperty("returnwareVillage")
        private String returnwareVillage;

        /**
         * 详细地址
         */
        @JsonProperty("returnwareAddress")
        private String returnwareAddress;
    }

    /**
     * Each element of the "detail" array binds to one instance of this class. skuNum is a boxed
     * Integer, so an omitted quantity arrives as null rather than zero.
     */
    @Data
    public static class Detail {
        /**
         * 商品ID
         */
        @JsonProperty("skuId")
        private String skuId;

        /**
         * 商品数量
         */
        @JsonProperty("skuNum")
        private Integer skuNum;

    }
}
