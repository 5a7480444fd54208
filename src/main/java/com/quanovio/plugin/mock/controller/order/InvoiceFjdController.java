/*
 * Exposes invoice operations (apply, query, waybill, sub-order invoice numbers, cancel, cancel
 * application) and order account checking as JSON POST endpoints under the shared electricityMock
 * prefix, each passing straight to OrderService. Most handlers accept a raw Map, so any JSON
 * object binds and field checking is left to the service; only the account check binds the typed
 * OrderAccountReqBO. InvoiceJdController reaches the same service methods from request parameters.
 */
package com.quanovio.plugin.mock.controller.order;

import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 发票
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class InvoiceFjdController {


    @Autowired
    private OrderService orderService;

    //发票申请Q
    @PostMapping("/invoiceApply")
    public AjaxResult invoiceApply(@RequestBody Map map) {
        // Binding to a raw Map raises no error for unknown or misspelled keys; they simply arrive
        // as entries in the map.
        return orderService.invoiceApply(map);

    }

    //发票查询Q
    @PostMapping("/qryInvoice")
    public AjaxResult qryInvoice(@RequestBody Map map) {
        return orderService.qryInvoice(map);

    }

    //查询物流信息Q（运单信息）
    @PostMapping("/invoiceWayBill")
    public AjaxResult invoiceWayBill(@RequestBody Map map) {
        return orderService.invoiceWayBill(map);
    }

    //查询子订单的发票号码Q
    @PostMapping("/qryInvoiceItem")
    public AjaxResult qryInvoiceItem(@RequestBody Map map) {
        return orderService.qryInvoiceItem(map);

    }

    //查询订单对账信息Q（账单明细）
    @PostMapping("/checkOrderAccount")
    public AjaxResult checkOrderAccount(@RequestBody OrderAccountReqBO orderAccountReqBO) {
        return orderService.checkOrderAccount(orderAccountReqBO);
    }

    //取消发票
    @PostMapping("/cancelInvoice")
    public AjaxResult cancelInvoice(@RequestBody Map map) {
        return orderService.cancelInvoice(map);
    }

    //取消发票申请
    @PostMapping("/cancelInvoiceApply")
    public AjaxResult cancelInvoiceApply(@RequestBody Map map) {
        return orderService.cancelInvoiceApply(map);
    }



}
