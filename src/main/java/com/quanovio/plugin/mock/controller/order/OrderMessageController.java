/*
 * Exposes JSON POST endpoints under ${ability.context}/electricityMock/order/message for the
 * mock's push messages: marking delivery, deleting messages and inserting them. Each body is
 * deserialized by Spring and passed to the shared OrderService without checks in this class.
 */
package com.quanovio.plugin.mock.controller.order;

import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessageBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 京东自营订单 mock controller (消息推送接口管理)
 */
@RestController
@RequestMapping({"${ability.context}/electricityMock/order/message"})
public class OrderMessageController {
    @Autowired
    private OrderService orderService;

    /**
     * 发货完成推送接口
     * @param pushMessageBO
     * @return
     */
    @PostMapping({"/DeliveredStatusUpdate"})
    public RspBaseBO DeliveredStatusUpdate(@RequestBody PushMessageBO pushMessageBO) {

        // Unlike every other handler in the order controllers, this returns RspBaseBO rather than
        // AjaxResult, so callers get a different response shape.
        return orderService.DeliveredStatusUpdate(pushMessageBO);
    }

    /**
     * 删除推送消息
     * @param deletePushMessageReqBO
     * @return
     */
    @PostMapping({"/delete"})
    public AjaxResult delete(@RequestBody DeletePushMessageReqBO deletePushMessageReqBO) {

        // This is the same OrderService.delete as the form endpoint /api/message/del, but here it
        // is fed from a JSON body.
        return orderService.delete(deletePushMessageReqBO);
    }

    /**
     * 用于接收推送消息
     * @param reqBO
     * @return
     */
    @PostMapping({"/insertMockPushMessage"})
    public AjaxResult insertMockPushMessage(@RequestBody InsertMockPushMessageReqBO reqBO) {
        return this.orderService.insertMockPushMessage(reqBO);
    }
}
