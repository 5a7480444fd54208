/*
 * Exposes JSON POST endpoints under ${ability.context}/electricityMock/order/Manage for driving
 * the order mock from outside. They create and query shipments and packages, refuse orders, and
 * audit after-sale and cancel requests. Each handler receives a body deserialized by Spring and
 * hands it straight to the shared OrderService, returning its AjaxResult unchanged. Only
 * createShip runs bean validation on its input.
 */
package com.quanovio.plugin.mock.controller.order;

import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterSaleAuditReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemQryReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 京东自营订单 mock controller (订单管理接口管理)
 */
@RestController
@RequestMapping({"${ability.context}/electricityMock/order/Manage"})
public class OrderManageController {

    @Autowired
    private OrderService orderService;

    /**
     * 创建订单接口
     * @param shipBO
     * @return
     */
    @PostMapping({"/createShip"})
    public AjaxResult createShip(@RequestBody @Valid ShipBO shipBO) {
        // @Valid makes Spring reject a body that breaks ShipBO's constraints before this line
        // runs, so the service sees only input that passed them. The service method is named
        // orderService and is called as it stands.
        return orderService.orderService(shipBO);
    }

    /**
     * 查询订单详情接口
     * @param shipBO
     * @return
     */
    @PostMapping({"/getShipByOrderId"})
    public AjaxResult getShipByOrderId(@RequestBody ShipItemQryReqBO shipBO) {
        // getShipByOrderId, orderDetailsQry, getShipPackageByOrderId and getServiceInfoByOrdreId
        // all take ShipItemQryReqBO, so a change to that type reaches four endpoints.
        return orderService.getShipByOrderId(shipBO);
    }

    /**
     * 查询订单信息配送信息查询
     * @param shipBO
     * @return
     */
    @PostMapping({"/orderDetailsQry"})
    public AjaxResult orderDetailsQry(@RequestBody ShipItemQryReqBO shipBO) {
        return orderService.orderDetailsQry(shipBO);
    }

    /**
     * 16. 查询包裹接口
     * @param shipBO
     * @return
     */
    @PostMapping({"/getShipPackageByOrderId"})
    public AjaxResult getShipPackageByOrderId(@RequestBody ShipItemQryReqBO shipBO) {
        return orderService.getShipPackageByOrderId(shipBO);
    }

    /**
     * 21. 拒绝京东订单接口
     * @param pushMessagerReqBO
     * @return
     */
    @PostMapping({"/dlokOrRefuseOrder"})
    public AjaxResult dlokOrRefuseOrder(@RequestBody PushMessagerReqBO pushMessagerReqBO) {
        // The body type is the same PushMessagerReqBO that the form endpoint /api/message/get
        // binds from parameters.
        return orderService.dlokOrRefuseOrder(pushMessagerReqBO);
    }

    /**
     * 17. 售后服务审核
     * @param  reqBO
     * @return
     */
    @PostMapping({"/afterSaleAudit"})
    public AjaxResult afterSaleAudit(@RequestBody ServiceAfterSaleAuditReqBO reqBO) {
        return this.orderService.afterSaleAudit(reqBO);
    }

    /**
     * 18. 服务单列表信息查询
     * @param  reqBO
     * @return
     */
    @PostMapping({"/getServiceInfoByOrdreId"})
    public AjaxResult getServiceInfoByOrdreId(@RequestBody ShipItemQryReqBO reqBO) {
        return this.orderService.getServiceInfoByOrdreId(reqBO);
    }

    /**
     * 取消订单审核
     * @param reqBO
     * @return
     */
    @PostMapping({"/cancelAudit"})
    public AjaxResult cancelAudit(@RequestBody InsertMockPushMessageReqBO reqBO) {
        // This takes InsertMockPushMessageReqBO, the same body type that insertMockPushMessage in
        // OrderMessageController accepts.
        return this.orderService.cancelAudit(reqBO);
    }
}
