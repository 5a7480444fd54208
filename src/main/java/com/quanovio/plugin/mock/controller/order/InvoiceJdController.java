/*
 * Offers the same invoice, account-check and order-list service calls as the JSON controllers, but
 * reads its input from servlet request parameters instead of a body. Each handler takes
 * request.getParameterMap(), whose values are String arrays, runs it through
 * ControllerUtil.servletMapConvert, and then either turns the result into a Map with Hutool's
 * Convert or maps it onto a typed BO with BeanMapper before calling OrderService. These paths
 * share the electricityMock prefix with the other order controllers, and Spring refuses to start
 * if two of them map the same path.
 */
package com.quanovio.plugin.mock.controller.order;

import cn.hutool.core.convert.Convert;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 发票JD
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class InvoiceJdController {


    @Autowired
    private OrderService orderService;

    //发票开具申请 Q
    @PostMapping("/api/invoice/submit")
    public AjaxResult invoiceSubmit(HttpServletRequest request) {
        // The submit route reuses invoiceApply, the method behind the JSON /invoiceApply endpoint,
        // so both request styles share one implementation.
        return orderService.invoiceApply(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //发票开具申请(活动单) Q
    @PostMapping("/api/active/submit")
    public AjaxResult invoiceApplyActivity(HttpServletRequest request) {
        // Activity-order invoices go to invoiceApplyActivity, which has no JSON route in
        // InvoiceFjdController.
        return orderService.invoiceApplyActivity(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //发票查询Q
    @PostMapping("/api/invoice/select")
    public AjaxResult invoiceSelect(HttpServletRequest request) {
        return orderService.qryInvoice(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));

    }

    //子单发票详情查询Q
    @PostMapping("/api/invoice/queryInvoiceItem")
    public AjaxResult invoiceQueryInvoiceItem(HttpServletRequest request) {
        return orderService.qryInvoiceItem(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));

    }

    //取消发票Q
    @PostMapping("/api/invoice/cancel")
    public AjaxResult cancel(HttpServletRequest request) {
        return orderService.cancelInvoice(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //查询运单信息Q
    @PostMapping("/api/invoice/waybill")
    public AjaxResult waybill(HttpServletRequest request) {
        return orderService.invoiceWayBill(Convert.convert(Map.class, ControllerUtil.servletMapConvert(request.getParameterMap())));

    }

    //订单对账接口Q（账单明细）
    @PostMapping("/component/http/JSON/jincai/getBillDetail")
    public AjaxResult jdCheckOrderAccount(HttpServletRequest request) {
        // Here the converted parameters are mapped onto OrderAccountReqBO, the same type the JSON
        // checkOrderAccount endpoint binds, so both routes feed one service method.
        return orderService.checkOrderAccount(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), OrderAccountReqBO.class));
    }

    /**
     * 订单列表查询接口V1
     */
    @PostMapping("/component/http/JSON/youli/v1/order/getList")
    public AjaxResult jdQryOrderList(HttpServletRequest request) {
        // Order-list requests are mapped onto JdJlOrderListReqBO the same way; none of the order
        // controllers offers a JSON route for qryOrderList.
        return orderService.qryOrderList(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), JdJlOrderListReqBO.class));
    }


}
