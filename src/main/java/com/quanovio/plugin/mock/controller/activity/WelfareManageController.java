/*
 * Exposes the welfare-activity administration operations as POST endpoints under the
 * electricityMock prefix, whose leading segment Spring fills from the ability.context property
 * when it registers the mappings. Each handler binds the JSON request body and returns the
 * AjaxResult from the single injected WelfareManageService unchanged, so all querying, checking
 * and storage happen in that service. Queries take request BOs, while create, update and most
 * delete calls take the Po types directly. The last three endpoints instead read one key from a
 * generic string map. No handler keeps state between calls.
 */
package com.quanovio.plugin.mock.controller.activity;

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
import com.quanovio.plugin.mock.service.activity.WelfareManageService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 福利管理Controller
 *
 * @Description: 福利管理Controller
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class WelfareManageController {

    /**
     * Sole collaborator, shared by every handler; it is field-injected, so a test that builds this
     * controller with new must set it some other way.
     */
    @Autowired
    private WelfareManageService welfareManageService;

    // ==================== 活动管理 ====================

    /**
     * 查询活动列表
     */
    @PostMapping("/welfareManage/qryActivityList")
    public AjaxResult qryActivityList(@RequestBody WelfareActivityReqBo reqBo) {
        // List and detail queries share WelfareActivityReqBo, so the service, not the binding,
        // decides which of its fields each query uses.
        return welfareManageService.qryActivityList(reqBo);
    }

    /**
     * 查询活动详情
     */
    @PostMapping("/welfareManage/qryActivityDetail")
    public AjaxResult qryActivityDetail(@RequestBody WelfareActivityReqBo reqBo) {
        return welfareManageService.qryActivityDetail(reqBo);
    }

    /**
     * 新增活动
     */
    @PostMapping("/welfareManage/addActivity")
    public AjaxResult addActivity(@RequestBody ActivityPo po) {
        // Add and update receive the whole ActivityPo from the body; any property the client
        // leaves out simply stays unset when it reaches the service.
        return welfareManageService.addActivity(po);
    }

    /**
     * 修改活动
     */
    @PostMapping("/welfareManage/updateActivity")
    public AjaxResult updateActivity(@RequestBody ActivityPo po) {
        return welfareManageService.updateActivity(po);
    }

    /**
     * 删除活动
     */
    @PostMapping("/welfareManage/deleteActivity")
    public AjaxResult deleteActivity(@RequestBody ActivityPo po) {
        // Delete and state change also bind the whole ActivityPo, and the service decides which
        // fields identify the activity and which carry the new state.
        return welfareManageService.deleteActivity(po);
    }

    /**
     * 变更活动状态
     */
    @PostMapping("/welfareManage/changeActivityState")
    public AjaxResult changeActivityState(@RequestBody ActivityPo po) {
        return welfareManageService.changeActivityState(po);
    }

    // ==================== 订单管理 ====================

    /**
     * 查询订单列表
     */
    @PostMapping("/welfareManage/qryOrderList")
    public AjaxResult qryOrderList(@RequestBody WelfareOrderReqBo reqBo) {
        // Orders can only be listed, read and updated through this controller; it has no add or
        // delete route for them.
        return welfareManageService.qryOrderList(reqBo);
    }

    /**
     * 查询订单详情
     */
    @PostMapping("/welfareManage/qryOrderDetail")
    public AjaxResult qryOrderDetail(@RequestBody WelfareOrderReqBo reqBo) {
        return welfareManageService.qryOrderDetail(reqBo);
    }

    /**
     * 修改订单
     */
    @PostMapping("/welfareManage/updateOrder")
    public AjaxResult updateOrder(@RequestBody ActivityOrderPo po) {
        return welfareManageService.updateOrder(po);
    }

    // ==================== 用户管理 ====================

    /**
     * 查询用户列表
     */
    @PostMapping("/welfareManage/qryUserList")
    public AjaxResult qryUserList(@RequestBody WelfareUserReqBo reqBo) {
        return welfareManageService.qryUserList(reqBo);
    }

    /**
     * 查询用户详情
     */
    @PostMapping("/welfareManage/qryUserDetail")
    public AjaxResult qryUserDetail(@RequestBody WelfareUserReqBo reqBo) {
        return welfareManageService.qryUserDetail(reqBo);
    }

    /**
     * 新增用户
     */
    @PostMapping("/welfareManage/addUser")
    public AjaxResult addUser(@RequestBody ActivityUserPo po) {
        return welfareManageService.addUser(po);
    }

    /**
     * 修改用户
     */
    @PostMapping("/welfareManage/updateUser")
    public AjaxResult updateUser(@RequestBody ActivityUserPo po) {
        return welfareManageService.updateUser(po);
    }

    /**
     * 删除用户
     */
    @PostMapping("/welfareManage/deleteUser")
    public AjaxResult deleteUser(@RequestBody WelfareUserReqBo reqBo) {
        // Unlike the activity and push-SKU deletes, user deletion takes the query type
        // WelfareUserReqBo rather than ActivityUserPo, so clients send it the same shape they use
        // for user list and detail queries.
        return welfareManageService.deleteUser(reqBo);
    }

    // ==================== 服务订单管理 ====================

    /**
     * 查询服务订单列表
     */
    @PostMapping("/welfareManage/qryServiceOrderList")
    public AjaxResult qryServiceOrderList(@RequestBody WelfareServiceOrderReqBo reqBo) {
        // Service orders follow the list, detail, add and update pattern; this controller gives
        // them no delete route.
        return welfareManageService.qryServiceOrderList(reqBo);
    }

    /**
     * 查询服务订单详情
     */
    @PostMapping("/welfareManage/qryServiceOrderDetail")
    public AjaxResult qryServiceOrderDetail(@RequestBody WelfareServiceOrderReqBo reqBo) {
        return welfareManageService.qryServiceOrderDetail(reqBo);
    }

    /**
     * 新增服务订单
     */
    @PostMapping("/welfareManage/addServiceOrder")
    public AjaxResult addServiceOrder(@RequestBody ActivityServiceOrderPo po) {
        return welfareManageService.addServiceOrder(po);
    }

    /**
     * 修改服务订单
     */
    @PostMapping("/welfareManage/updateServiceOrder")
    public AjaxResult updateServiceOrder(@RequestBody ActivityServiceOrderPo po) {
        return welfareManageService.updateServiceOrder(po);
    }

    /**
     * 新增服务轨迹
     */
    @PostMapping("/welfareManage/addServiceTrack")
    public AjaxResult addServiceTrack(@RequestBody ActivityServiceTrackPo po) {
        // Service tracks can only be appended here; there is no route that lists, updates or
        // removes them.
        return welfareManageService.addServiceTrack(po);
    }

    // ==================== 推送SKU管理 ====================

    /**
     * 查询推送商品列表
     */
    @PostMapping("/welfareManage/qryPushSkuList")
    public AjaxResult qryPushSkuList(@RequestBody WelfarePushSkuReqBo reqBo) {
        // Push SKUs get full list, add, update and delete, and every route except the list binds
        // ActivityPushSkuPo.
        return welfareManageService.qryPushSkuList(reqBo);
    }

    /**
     * 新增推送商品
     */
    @PostMapping("/welfareManage/addPushSku")
    public AjaxResult addPushSku(@RequestBody ActivityPushSkuPo po) {
        return welfareManageService.addPushSku(po);
    }

    /**
     * 修改推送商品
     */
    @PostMapping("/welfareManage/updatePushSku")
    public AjaxResult updatePushSku(@RequestBody ActivityPushSkuPo po) {
        return welfareManageService.updatePushSku(po);
    }

    /**
     * 删除推送商品
     */
    @PostMapping("/welfareManage/deletePushSku")
    public AjaxResult deletePushSku(@RequestBody ActivityPushSkuPo po) {
        return welfareManageService.deletePushSku(po);
    }

    // ==================== 订单轨迹管理 ====================

    /**
     * 新增订单轨迹
     */
    @PostMapping("/welfareManage/addOrderTrack")
    public AjaxResult addOrderTrack(@RequestBody ActivityOrderTrackPo po) {
        // Like service tracks, order tracks can only be added through this controller.
        return welfareManageService.addOrderTrack(po);
    }

    /**
     * 根据活动编码查询用户列表
     */
    @PostMapping("/welfareManage/qryUserListByActivity")
    public AjaxResult qryUserListByActivity(@RequestBody Map<String, String> params) {
        // The body is bound as a plain string map, so if activityCode is absent, get returns null
        // and that null goes straight to the service, e.g. a body of {} reaches
        // qryUserListByActivity(null).
        String activityCode = params.get("activityCode");
        return welfareManageService.qryUserListByActivity(activityCode);
    }

    /**
     * 根据活动编码查询商品列表
     */
    @PostMapping("/welfareManage/qryProductListByActivity")
    public AjaxResult qryProductListByActivity(@RequestBody Map<String, String> params) {
        // Same single-key extraction as the user lookup; any other keys in the body are ignored.
        String activityCode = params.get("activityCode");
        return welfareManageService.qryProductListByActivity(activityCode);
    }

    /**
     * 根据HSN查询福利商品
     */
    @PostMapping("/welfareManage/qryGiftSkuByHsn")
    public AjaxResult qryGiftSkuByHsn(@RequestBody Map<String, String> params) {
        // Reads hsn the same way, so a missing key becomes null, while a missing body is rejected
        // by Spring before this runs because @RequestBody is required by default.
        String hsn = params.get("hsn");
        return welfareManageService.qryGiftSkuByHsn(hsn);
    }


}
