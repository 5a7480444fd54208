/*
 * Maps JSON POST requests under {ability.context}/electricityMock/api/welfare one-to-one onto
 * WelfareActivityService methods of the same name. Through @RequestBody, Spring deserialises each
 * body into that endpoint's own Bo type, and the service's AjaxResult is returned as-is, so any
 * validation and stored state live in the service. Most request types come from the jdm package,
 * but the two order-submission endpoints take types from the manage package. Unlike
 * ActivityJdmController's form endpoints, these expect a JSON body.
 */
package com.quanovio.plugin.mock.controller.activity;

import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcAddOrUpdateActivityJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddOrUpdateAssetJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddSkusJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchQueryAssetJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcGetActivityOrderPageJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetOrderInfoJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetOrderTrackListJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetServiceDetailInfoJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.OrderTrackJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.QryPushSkuDetailJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareSubmitOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareSubmitServiceOrderReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.activity.WelfareActivityService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * This controller shares the electricityMock/api prefix with ActivityJdmController; if a path is
 * repeated across the two, Spring fails at startup with an ambiguous mapping.
 */
@RestController
@RequestMapping(value = "${ability.context}/electricityMock/api" )
public class WelfareActivityController {


    /**
     * This is the only dependency; each handler makes exactly one call on it, and the controller
     * keeps no state of its own.
     */
    @Autowired
    private WelfareActivityService welfareActivityService;



    /**
     * 福利订单打印面单信息
     */
    @PostMapping(value = "/welfare/getOrderInfo")
    public AjaxResult getOrderInfo(@RequestBody GetOrderInfoJdSdkReqBo reqBo) {
        // @RequestBody is required by default, so Spring rejects an empty or unparsable body with
        // a 400 before the service is called; the same holds for every handler below.
        return welfareActivityService.getOrderInfo(reqBo);
    }


    /**
     * 获取物流信息
     */
    @PostMapping(value = "/welfare/getOrderTrackList")
    public AjaxResult getOrderTrackList(@RequestBody GetOrderTrackListJdSdkReqBo reqBo) {
        return welfareActivityService.getOrderTrackList(reqBo);
    }

    /**
     * 查询服务单详情
     */
    @PostMapping(value = "/welfare/getServiceDetailInfo")
    public AjaxResult getServiceDetailInfo(@RequestBody GetServiceDetailInfoJdSdkReqBo reqBo) {
        return welfareActivityService.getServiceDetailInfo(reqBo);
    }

    /**
     * jdsdk新增或更新活动
     */
    @PostMapping(value = "/welfare/bbcAddOrUpdateActivity")
    public AjaxResult bbcAddOrUpdateActivity(@RequestBody BbcAddOrUpdateActivityJdSdkReqBo reqBo) {
        return welfareActivityService.bbcAddOrUpdateActivity(reqBo);
    }

    /**
     * 活动商品添加类目和设置价格库存上限
     */
    @PostMapping(value = "/welfare/bbcBatchAddSkus")
    public AjaxResult bbcBatchAddSkus(@RequestBody BbcBatchAddSkusJdSdkReqBo reqBo) {
        return welfareActivityService.bbcBatchAddSkus(reqBo);
    }

    /**
     * 活动用户添加
     */
    @PostMapping(value = "/welfare/bbcBatchAddUsers")
    public AjaxResult bbcBatchAddUsers(@RequestBody BbcBatchAddUsersJdSdkReqBo reqBo) {
        return welfareActivityService.bbcBatchAddUsers(reqBo);
    }

    /**
     * 活动用户增减额度
     */
    @PostMapping(value = "/welfare/bbcBatchAddOrUpdateAsset")
    public AjaxResult bbcBatchAddOrUpdateAsset(@RequestBody BbcBatchAddOrUpdateAssetJdSdkReqBo reqBo) {
        return welfareActivityService.bbcBatchAddOrUpdateAsset(reqBo);
    }

    /**
     * 活动用户额度查询
     */
    @PostMapping(value = "/welfare/bbcBatchQueryAsset")
    public AjaxResult bbcBatchQueryAsset(@RequestBody BbcBatchQueryAssetJdSdkReqBo reqBo) {
        return welfareActivityService.bbcBatchQueryAsset(reqBo);
    }

    /**
     * 活动订单查询
     */
    @PostMapping(value = "/welfare/bbcGetActivityOrderPage")
    public AjaxResult bbcGetActivityOrderPage(@RequestBody BbcGetActivityOrderPageJdSdkReqBo reqBo) {
        return welfareActivityService.bbcGetActivityOrderPage(reqBo);
    }

    /**
     * 获取物流信息
     */
    @PostMapping(value = "/welfare/orderTrack")
    public AjaxResult orderTrack(  @RequestBody OrderTrackJdSdkReqBo reqBo) {
        // This is separate from getOrderTrackList, with a different path, request type and service
        // method, although both carry the same description.
        return welfareActivityService.orderTrack(reqBo);
    }

    /**
     * 活动商品详情
     */
    @PostMapping(value = "/welfare/qryPushSkuDetail")
    public AjaxResult qryPushSkuDetail(@RequestBody QryPushSkuDetailJdSdkReqBo reqBo) {
        return welfareActivityService.qryPushSkuDetail(reqBo);
    }


    /**
     * 提交福利订单
     */
    @PostMapping(value = "/welfare/submitWelfareOrder" )
    public AjaxResult submitWelfareOrder(@RequestBody WelfareSubmitOrderReqBo reqBo) {
        return welfareActivityService.submitWelfareOrder(reqBo);
    }

    /**
     * 活动中订单新增售后申请
     */
    @PostMapping(value = "/welfare/submitWelfareServiceOrder")
    public AjaxResult submitWelfareServiceOrder(@RequestBody WelfareSubmitServiceOrderReqBo reqBo) {
        // Like submitWelfareOrder, this endpoint takes its body type from the manage package, so
        // the expected JSON field names follow that class rather than the jdm request types.
        return welfareActivityService.submitWelfareServiceOrder(reqBo);
    }


}
