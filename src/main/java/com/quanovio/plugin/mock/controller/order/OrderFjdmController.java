/*
 * Exposes order lifecycle endpoints (submit, confirm, cancel, sub-order, track, completion,
 * package lookup), push-message get and delete, and access-token issuing as POST routes under the
 * electricityMock prefix, all passing to OrderService. Submit and confirm carry @Valid, so bean
 * validation runs on their BOs and a failing constraint rejects the request before the service is
 * called, while the other handlers pass their bodies on unchecked. Two accessToken handlers feed
 * one service method, one from a JSON map and one from request parameters.
 */
package com.quanovio.plugin.mock.controller.order;

import cn.hutool.core.convert.Convert;

import com.quanovio.plugin.mock.api.order.bo.fjdm.CloseOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderIdByThirdOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 订单管理
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class OrderFjdmController {

    @Autowired
    private OrderService orderService;

    //用户提交订单 Q
    @PostMapping("/submitOrder")
    public AjaxResult SubmitOrder(@RequestBody @Valid FjdOrderReqBO fjdOrderReqBO) {
        // This route always passes null as the second argument, so the service gets only the bound
        // order BO.
        return orderService.submitOrder(fjdOrderReqBO, null);

    }

    //订单确认 Q
    @PostMapping("/confirmOrder")
    public AjaxResult confirmOrder(@RequestBody @Valid ConfirmOrderBO confirmOrderReqBO) {
        return orderService.confirmOrder(confirmOrderReqBO);
    }

    //通过三方订单号，查询订单信息 Q
    @PostMapping("/selectOrderIdByThirdOrder")
    public AjaxResult selectOrderIdByThirdOrder(@RequestBody OrderIdByThirdOrderBO orderIdByThirdOrderBO) {
        return orderService.selectOrderIdByThirdOrder(orderIdByThirdOrderBO);
    }

    //取消，暂未确认订单 Q
    @PostMapping("/cancel")
    public AjaxResult cancel(@RequestBody CloseOrderReqBO closeOrderReqBO) {
        // Cancel and cancelSendOrderConfirm bind the same CloseOrderReqBO but call different
        // service methods, so the route alone decides which cancellation path runs.
        return orderService.cancel(closeOrderReqBO);
    }

    //取消待京东确认的订单
    @PostMapping("/cancelSendOrderConfirm")
    public AjaxResult cancelSendOrderConfirm(@RequestBody CloseOrderReqBO closeOrderReqBO) {
        return orderService.cancelSendOrderConfirm(closeOrderReqBO);
    }

    //查询子订单 Q
    @PostMapping("/qrySubOrder")
    public AjaxResult qrySubOrder(@RequestBody ConfirmOrderBO confirmOrderBO) {
        // Sub-order, track and completion all reuse ConfirmOrderBO as their request shape.
        return orderService.qrySubOrder(confirmOrderBO);
    }

    //订单轨迹 Q
    @PostMapping("/orderTrack")
    public AjaxResult orderTrack(@RequestBody ConfirmOrderBO confirmOrderBO) {
        return orderService.orderTrack(confirmOrderBO);
    }

    //完结订单 Q
    @PostMapping("/orderCompletion")
    public AjaxResult orderCompletion(@RequestBody ConfirmOrderBO confirmOrderBO) {
        return orderService.orderCompletion(confirmOrderBO);
    }

    //查询京东配送明细
    @PostMapping("/package")
    public AjaxResult selectPackage(@RequestBody PackageReqBO packageReqBO){
        return orderService.selectPackage(packageReqBO);
    }

    @PostMapping("/get")
    public AjaxResult getPushMessage(@RequestBody PushMessagerReqBO request) {
        return orderService.getPushMessage(request);

    }

    @PostMapping("/delete")
    public AjaxResult delete(@RequestBody DeletePushMessageReqBO deletePushMessageReqBO) {
        return orderService.delete(deletePushMessageReqBO);
    }

    @PostMapping("/accessToken")
    public AjaxResult accessToken(@RequestBody Map map, HttpServletResponse response) {
        // The servlet response is passed along with the map, so the service can act on it directly
        // as well as returning the AjaxResult.
        return orderService.accessToken(map, response);
    }

    @PostMapping("/oauth2/accessToken")
    public AjaxResult accessToken(HttpServletRequest request, HttpServletResponse response) {
        // Form-style variant of the token endpoint: parameters are turned into a Map the same way
        // InvoiceJdController does and handed, with the response, to the same accessToken method.
        return orderService.accessToken(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())), response);
    }
}
