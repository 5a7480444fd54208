/*
 * Parameter-based after-sale endpoints, with the class-level mapping adding /api/afterSaleNew to
 * the shared electricityMock prefix. Each handler passes request.getParameterMap() through
 * ControllerUtil.servletMapConvert and then Hutool's Convert.convert straight into the target BO,
 * so no request body is read and no bean validation runs. Application, detail and cancel reuse the
 * service methods behind OrderFjdServiceApplyController.
 */
package com.quanovio.plugin.mock.controller.order;

import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.mock.api.order.bo.CancelServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 售后单JD
 */
@RestController
@RequestMapping("${ability.context}/electricityMock/api/afterSaleNew")
public class OrderJdServiceApplyController {

    @Autowired
    private OrderService orderService;

    //售后单申请 Q
    @PostMapping("/createAfsApply")
    public AjaxResult serviceOrder(HttpServletRequest request) {
        return orderService.serviceOrder(Convert.convert(ServiceOrderReqBO.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //售后单详情查询 Q
    @PostMapping("/getAfsOutline")
    public AjaxResult getServiceDetailInfo(HttpServletRequest request) {
        return orderService.getServiceDetailInfo(Convert.convert(ServiceOrderReqBO.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //查询商品属性 Q
    @PostMapping("/getGoodsAttributes")
    public AjaxResult getGoodsAttributes(HttpServletRequest request) {
        // Goods-attribute lookup has no JSON counterpart among the order controllers.
        return orderService.getGoodsAttributes(Convert.convert(GetGoodsAttributesReqBo.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //回寄物流信息更新 Q
    @PostMapping("/updateSendInfo")
    public AjaxResult updateSendSku(HttpServletRequest request) {
        // Despite the Java method name, this calls updateSendInfo with
        // JdAfterSaleDeliverGoodsInfoReqBO, not the updateSendSku used by the JSON route.
        return orderService.updateSendInfo(Convert.convert(JdAfterSaleDeliverGoodsInfoReqBO.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //取消售后申请 Q
    @PostMapping("/cancelAfsApply")
    public AjaxResult cancelServiceOrder(HttpServletRequest request) {
        return orderService.cancelServiceOrder(Convert.convert(CancelServiceOrderReqBO.class, ControllerUtil.servletMapConvert(request.getParameterMap())));
    }

    //确认售后单 Q，请求参数不使用
    @PostMapping("/confirmAfsOrder")
    public AjaxResult confirmAfsOrder(HttpServletRequest request) {
        // The request is never read; each call gives the service a fresh, empty JSONObject, so
        // nothing the client posts reaches it.
        return orderService.confirmAfsOrder(new JSONObject());
    }
}
