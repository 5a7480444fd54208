package com.quanovio.plugin.mock.service.activity;

import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareActivityReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfarePushSkuReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareServiceOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareUserReqBo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPushSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityUserPo;
import com.quanovio.plugin.mock.constant.AjaxResult;

/**
 * Back-office contract over activities, orders, users, service orders and sellable skus. Queries
 * take ReqBo filter objects, while most writes take the persistence Po directly, so a change to a
 * Po field reaches callers of those writes. deleteUser is the exception: it takes
 * WelfareUserReqBo, not ActivityUserPo. qryUserListByActivity and qryProductListByActivity take a
 * bare activityId String instead of a request object.
 */
public interface WelfareManageService {

    /*--------------------------活动--------------------------*/

    /**
     * 获取活动列表
     *
     * @param welfareBo
     * @return
     */
    AjaxResult qryActivityList(WelfareActivityReqBo welfareBo);

    /**
     * 获取活动详情
     *
     * @param welfareBo
     * @return
     */
    AjaxResult qryActivityDetail(WelfareActivityReqBo welfareBo);

    /**
     * Takes the ActivityPo itself rather than a request object, so every field the Po carries can
     * reach this call.
     */
    AjaxResult addActivity(ActivityPo activityPo);

    /**
     * Uses the same ActivityPo as addActivity; the contract does not say which fields identify the
     * row to update.
     */
    AjaxResult updateActivity(ActivityPo activityPo);

    /**
     * Takes a whole ActivityPo, like changeActivityState below, rather than the bare activityId
     * the ByActivity queries use.
     */
    AjaxResult deleteActivity(ActivityPo activityPo);

    /**
     * 修改活动状态
     *
     * @param activityPo
     * @return
     */
    AjaxResult changeActivityState(ActivityPo activityPo);

    /*-------------------------福利订单--------------------------*/

    /**
     * 订单列表
     *
     * @param welfareOrderReqBo
     * @return
     */
    AjaxResult qryOrderList(WelfareOrderReqBo welfareOrderReqBo);

    /**
     * 订单明细
     *
     * @param welfareOrderReqBo
     * @return
     */
    AjaxResult qryOrderDetail(WelfareOrderReqBo welfareOrderReqBo);

    /**
     * 修改订单明细
     *
     * @param activityOrderPo
     * @return
     */
    AjaxResult updateOrder(ActivityOrderPo activityOrderPo);

    /*----------------------可购用户--------------------------*/

    /**
     * 用户列表
     *
     * @param welfareUserReqBo
     * @return
     */
    AjaxResult qryUserList(WelfareUserReqBo welfareUserReqBo);

    /**
     * 用户明细
     *
     * @param welfareUserReqBo
     * @return
     */
    AjaxResult qryUserDetail(WelfareUserReqBo welfareUserReqBo);

    /**
     * 新增可购用户
     *
     * @param activityUserPo
     * @return
     */
    AjaxResult addUser(ActivityUserPo activityUserPo);

    /**
     * 修改可购用户
     *
     * @param activityUserPo
     * @return
     */
    AjaxResult updateUser(ActivityUserPo activityUserPo);

    /**
     * 删除可购用户
     *
     * @param welfareUserReqBo
     * @return
     */
    AjaxResult deleteUser(WelfareUserReqBo welfareUserReqBo);

    /**
     * 批量查询活动下用户列表
     *
     * @param activityId
     * @return
     */
    AjaxResult qryUserListByActivity(String activityId);

    /**
     * 批量查询活动下商品列表
     *
     * @param activityId
     * @return
     */
    AjaxResult qryProductListByActivity(String activityId);

    /*----------------------服务工单-----------------------*/

    /**
     * 工单列表
     *
     * @param serviceBo
     * @return
     */
    AjaxResult qryServiceOrderList(WelfareServiceOrderReqBo serviceBo);

    /**
     * 工单明细
     *
     * @param serviceBo
     * @return
     */
    AjaxResult qryServiceOrderDetail(WelfareServiceOrderReqBo serviceBo);

    /**
     * 新增工单
     *
     * @param activityServiceOrderPo
     * @return
     */
    AjaxResult addServiceOrder(ActivityServiceOrderPo activityServiceOrderPo);

    /**
     * 修改工单
     *
     * @param activityServiceOrderPo
     * @return
     */
    AjaxResult updateServiceOrder(ActivityServiceOrderPo activityServiceOrderPo);

    /**
     * 新增物流追踪
     *
     * @param activityServiceTrackPo
     * @return
     */
    AjaxResult addServiceTrack(ActivityServiceTrackPo activityServiceTrackPo);

    /*-------------------------可售--------------------------*/

    /**
     * 可售列表
     *
     * @param welfarePushSkuReqBo
     * @return
     */
    AjaxResult qryPushSkuList(WelfarePushSkuReqBo welfarePushSkuReqBo);

    /**
     * 添加可售商品
     *
     * @param activityPushSkuPo
     * @return
     */
    AjaxResult addPushSku(ActivityPushSkuPo activityPushSkuPo);

    /**
     * 修改可售商品
     *
     * @param activityPushSkuPo
     * @return
     */
    AjaxResult updatePushSku(ActivityPushSkuPo activityPushSkuPo);

    /**
     * 删除可售商品
     *
     * @param activityPushSkuPo
     * @return
     */
    AjaxResult deletePushSku(ActivityPushSkuPo activityPushSkuPo);

    /**
     * 新增物流信息
     *
     * @param activityOrderTrackPo
     * @return
     */
    AjaxResult addOrderTrack(ActivityOrderTrackPo activityOrderTrackPo);

    /**
     * 根据hsn编码查询 该编码下可购商品列表
     *
     * @param hsn
     * @return
     */
    AjaxResult qryGiftSkuByHsn(String hsn);
}
