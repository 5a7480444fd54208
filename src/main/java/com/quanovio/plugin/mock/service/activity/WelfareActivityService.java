/*
 * Groups the welfare activity operations into three blocks marked by its section comments. The
 * first block holds order, logistics-track and service-detail queries. The second holds calls
 * listed as started by the BBC side, and the third holds two submissions from the management
 * backend. Every one of the thirteen methods takes one request object and returns AjaxResult, so
 * each outcome travels through that shared wrapper.
 */
package com.quanovio.plugin.mock.service.activity;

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

/**
 * Every BBC-side request type carries a Bbc prefix except OrderTrackJdSdkReqBo and
 * QryPushSkuDetailJdSdkReqBo, which sit in the same jdm package as the three query types above
 * them. The two management submissions take WelfareSubmitOrderReqBo and
 * WelfareSubmitServiceOrderReqBo from the manage package instead. Every declared method keeps the
 * same shape of one request object in and AjaxResult out, so a new method that follows it lets
 * callers handle results the same way as the rest.
 */
public interface WelfareActivityService {

    /**
     * 客户订单详情查询
     *
     * @param getOrderInfoJdSdkReqBo
     * @return
     */
    AjaxResult getOrderInfo(GetOrderInfoJdSdkReqBo getOrderInfoJdSdkReqBo);

    /**
     * 查询订单物流流程接口
     *
     * @param getOrderTrackListJdSdkReqBo
     * @return
     */
    AjaxResult getOrderTrackList(GetOrderTrackListJdSdkReqBo getOrderTrackListJdSdkReqBo);

    /**
     * 服务详情信息获取接口
     *
     * @param getServiceDetailInfoJdSdkReqBo
     * @return
     */
    AjaxResult getServiceDetailInfo(GetServiceDetailInfoJdSdkReqBo getServiceDetailInfoJdSdkReqBo);

    /*----------------------BBC方发起的接口--------------------------*/
    //创建活动
    AjaxResult bbcAddOrUpdateActivity(BbcAddOrUpdateActivityJdSdkReqBo bbcaddOrUpdateActivityJdSdkReqBo);

    //添加可售商品
    AjaxResult bbcBatchAddSkus(BbcBatchAddSkusJdSdkReqBo bbcbatchAddSkusJdSdkReqBo);

    //添加权益用户
    AjaxResult bbcBatchAddUsers(BbcBatchAddUsersJdSdkReqBo bbcbatchAddUsersJdSdkReqBo);

    //资产中发
    AjaxResult bbcBatchAddOrUpdateAsset(BbcBatchAddOrUpdateAssetJdSdkReqBo bbcBatchAddOrUpdateAssetJdSdkReqBo);

    //批量查询资产
    AjaxResult bbcBatchQueryAsset(BbcBatchQueryAssetJdSdkReqBo bbcBatchQueryAssetJdSdkReqBo);

    //查询活动下订单信息
    AjaxResult bbcGetActivityOrderPage(BbcGetActivityOrderPageJdSdkReqBo bbcGetActivityOrderPageJdSdkReqBo);

    //确认配送服务驿站
    AjaxResult orderTrack(OrderTrackJdSdkReqBo orderTrackJdSdkReqBo);

    //查询所有推送商品详情接口
    AjaxResult qryPushSkuDetail(QryPushSkuDetailJdSdkReqBo qryPushSkuDetailJdSdkReqBo);

    /*----------------------管理后台的接口--------------------------*/

    //提交订单
    AjaxResult submitWelfareOrder(WelfareSubmitOrderReqBo welfareSubmitOrderReqBo);

    //提交服务工单
    AjaxResult submitWelfareServiceOrder(WelfareSubmitServiceOrderReqBo welfareSubmitServiceOrderReqBo);
}
