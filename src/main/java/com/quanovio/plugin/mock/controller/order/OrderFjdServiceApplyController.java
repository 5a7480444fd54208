/*
 * Exposes after-sale (service order) operations as JSON POST endpoints under the electricityMock
 * prefix, each binding the body into a typed BO and returning the AjaxResult from OrderService
 * unchanged. Application and detail lookup share ServiceOrderReqBO, and listing pending
 * applications and processing one share ServiceAfterTakeReqBO, so the service decides which fields
 * each call uses. OrderJdServiceApplyController reaches several of the same service methods from
 * request parameters.
 */
package com.quanovio.plugin.mock.controller.order;

import com.quanovio.plugin.mock.api.order.bo.CancelServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterTakeReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 售后单
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class OrderFjdServiceApplyController {

    @Autowired
    private OrderService orderService;

    //售后单申请 Q
    @PostMapping("/serviceOrder")
    public AjaxResult serviceOrder(@RequestBody ServiceOrderReqBO reqBO) {
        return orderService.serviceOrder(reqBO);
    }

    //查询售后单详情 Q
    @PostMapping("/getServiceDetailInfo")
    public AjaxResult getServiceDetailInfo(@RequestBody ServiceOrderReqBO reqBO) {
        return orderService.getServiceDetailInfo(reqBO);
    }

    //待处理售后申请 Q
    @PostMapping("/afterType")
    public AjaxResult afterType(@RequestBody ServiceAfterTakeReqBO reqBO) {
        return orderService.afterType(reqBO);
    }

    //对售后申请进行处理 Q
    @PostMapping("/afterTake")
    public AjaxResult afterTake(@RequestBody ServiceAfterTakeReqBO reqBO) {
        return orderService.afterTake(reqBO);
    }

    //上报物流信息 Q
    @PostMapping("/updateSendSku")
    public AjaxResult updateSendSku(@RequestBody FjdAfterSaleDeliverGoodsInfoReqBO reqBO) {
        // Logistics reporting calls updateSendSku with FjdAfterSaleDeliverGoodsInfoReqBO; the
        // parameter-based route uses a different service method, updateSendInfo, with its own BO.
        return orderService.updateSendSku(reqBO);
    }

    //取消售后申请 Q
    @PostMapping("/cancelServiceOrder")
    public AjaxResult cancelServiceOrder(@RequestBody CancelServiceOrderReqBO reqBO) {
        return orderService.cancelServiceOrder(reqBO);
    }
}
