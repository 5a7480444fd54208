package com.quanovio.plugin.mock.api.order.bo.jdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 工单请求对象
 *
 */
@Data
public class JdServiceOrderReqBO extends BaseEntity {

    /**
     * 订单号
     */
    @JsonProperty("orderId")
    private String orderId;

    /**
     * 调用方ID
     */
    private String thirdApplyId;

    /**
     * 是否提交过发票
     */
    private Boolean isHasInvoice;

    /**
     * 问题描述
     */
    @JsonProperty("questionDesc")
    private String questionDesc;

    /**
     * 问题描述图
     */
    @JsonProperty("questionPic")
    private String questionPic;

    /**
     * 是否包含包装
     */
    @JsonProperty("isHasPackage")
    private Boolean isHasPackage;

    /**
     * 包装描述
     */
    @JsonProperty("packageDesc")
    private Integer packageDesc;

    /**
     * 是否需要检测报告
     */
    @JsonProperty("isNeedDetectionReport")
    private Boolean isNeedDetectionReport;

    /**
     * 客户信息
     */
    @JsonProperty("customerInfo")
    private ServiceOrderReqBO.Customer customerInfo;

    /**
     * 服务单取件信息
     */
    @JsonProperty("pickwareInfo")
    private ServiceOrderReqBO.Pickware pickwareInfo;

    /**
     * 服务单返件信息
     */
    @JsonProperty("returnWareInfo")
    private ServiceOrderReqBO.Returnware returnWareInfo;

    /**
     * 服务单商品信息
     */
    @JsonProperty("asDetailDto")
    private List<ServiceOrderReqBO.Detail> asDetailDto;

    /**
     * 售后申请商品项列表
     */
    private List<AfsApplyInfoItem> afsApplyInfoItemList;


    /**
     * 服务单ID
     */
    @JsonProperty("serviceId")
    private String serviceId;

    /**
     * 商品线商品id
     */
    private List<Long> wareIds;


    /**
     * 售后申请商品项
     */
    @Data
    public static class AfsApplyInfoItem {

        /**
         * 客户期望值
         */
        @JsonProperty("customerExpect")
        private Integer customerExpect;

        /**
         * 申请商品描述信息
         */
        @JsonProperty("wareDescInfo")
        private WareDescInfo wareDescInfo;

        /**
         * 商品详情描述
         */
        @JsonProperty("wareDetailInfo")
        private WareDetailInfo wareDetailInfo;

    }

    /**
     * 申请商品描述信息
     */
    @Data
    public static class WareDescInfo {

        /**
         * 是否需要检测报告
         */
        @JsonProperty("isNeedDetectionReport")
        private Boolean isNeedDetectionReport;

        /**
         * 防损标识
         */
        @JsonProperty("lossPreventionTagFlag")
        private Boolean lossPreventionTagFlag;

        /**
         * 是否包含包装
         */
        @JsonProperty("isHasPackage")
        private Boolean isHasPackage;

        /**
         * 包装描述
         */
        @JsonProperty("packageDesc")
        private Integer packageDesc;

        /**
         * 问题描述
         */
        @JsonProperty("questionDesc")
        private String questionDesc;

        /**
         * 问题图片
         */
        @JsonProperty("questionPic")
        private String questionPic;

    }


    /**
     * 商品详情描述
     */
    @Data
    public static class WareDetailInfo {

        /**
         * 申请商品编号
         */
        @JsonProperty("wareId")
        private String wareId;

        /**
         * 主商品编号
         */
        @JsonProperty("mainWareId")
        private String mainWareId;

        /**
         * 申请商品名称
         */
        @JsonProperty("wareName")
        private String wareName;

        /**
         * 申请商品数量
         */
        @JsonProperty("wareNum")
        private Integer wareNum;

        /**
         * 申请商品状态描述
         */
        @JsonProperty("wareDescribe")
        private String wareDescribe;

        /**
         * 申请商品实付价格
         */
        @JsonProperty("payPrice")
        private BigDecimal payPrice;

        /**
         * 商品入网类型 1：一般商品 2：合约机 3：合约购机 4：合约加装 4：以旧换新
         */
        @JsonProperty("wareType")
        private Integer wareType;

    }

    /**
     * 申请返件信息
     */
    @Data
    public static class AfsReturnWareInfo {
        /**
         * 返件运输方式
         *
         * 定义：申请返件运输方式
         */
        @JsonProperty("returnwareType")
        private String returnwareType;

        /**
         * 返件省Id
         *
         * 定义：申请返件省Id
         */
        @JsonProperty("returnwareProvince")
        private String returnwareProvince;

        /**
         * 返件城市Id
         *
         * 定义：申请返件城市Id
         */
        @JsonProperty("returnwareCity")
        private String returnwareCity;

        /**
         * 返件县（地区）id
         *
         * 定义：申请返件县（地区）id
         */
        @JsonProperty("returnwareCounty")
        private String returnwareCounty;

        /**
         * 返件乡镇Id
         *
         * 定义：申请返件乡镇Id
         */
        @JsonProperty("returnwareVillage")
        private String returnwareVillage;

        /**
         * 返件详细地址
         *
         * 定义：申请返件详细地址
         */
        @JsonProperty("returnwareAddress")
        private String returnwareAddress;
    }


    /**
     * 商品入网类型 1：一般商品 2：合约机 3：合约购机 4：合约加装 4：以旧换新
     */
    @Data
    public static class WareType {

    }
}
