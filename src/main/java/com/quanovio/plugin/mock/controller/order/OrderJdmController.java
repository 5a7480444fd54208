/*
 * Exposes form-parameter POST endpoints under ${ability.context}/electricityMock/api that stand in
 * for an order and push-message API. Besides the injected OrderService, the controller holds no
 * state. Every handler takes the same path: ControllerUtil.servletMapConvert turns the servlet
 * parameter map into a Map<String,Object>, that map is bound onto a request BO, and the
 * OrderService result is returned unchanged. Input is read only from request.getParameterMap(), so
 * fields must arrive as query-string or form-urlencoded parameters, and a JSON body adds nothing.
 * Only submitOrder restricts the Content-Type.
 */
package com.quanovio.plugin.mock.controller.order;

import cn.hutool.core.convert.Convert;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.order.bo.fjdm.CloseOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderIdByThirdOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.ConfirmReceivedReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderReqBO;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 京东自营订单 mock controller
 */
@RestController
@RequestMapping({"${ability.context}/electricityMock/api"})
public class OrderJdmController {

    // Every handler shares this one service, and the controller keeps nothing per request, so any
    // state carried between calls lives behind OrderService.
    @Autowired
    private OrderService orderService;

    /**
     * 6. 批量提交京东订单-正向订单提交
     * @param request
     * @return
     */
    @PostMapping(value = "/order/submitOrder", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult SubmitOrder(HttpServletRequest request) {
        // getParameterMap() maps each name to a String array, so a=1&a=2 arrives as a ->
        // ["1","2"]. servletMapConvert decides how such arrays become single Object values.
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This binds with Hutool Convert rather than BeanMapper, so type conversion for this
        // endpoint follows Hutool's map-to-bean rules.
        JdOrderReqBO jdOrderReqBO = Convert.convert(JdOrderReqBO.class, params);
        // The first argument of submitOrder is passed as null and only the form-bound BO is
        // supplied, so the service has to accept a null in that slot.
        return orderService.submitOrder(null,jdOrderReqBO);
    }

    /**
     * 7. 查询京东订单状态-查询订单状态
     * @param request
     * @return
     */
    @PostMapping("/order/confirmOrder")
    public AjaxResult confirmOrder(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // ConfirmOrderBO also serves qrySubOrder and orderTrack, so changing its fields changes
        // what all three endpoints accept.
        ConfirmOrderBO confirmOrderReqBO = BeanMapper.map(params, ConfirmOrderBO.class);
        return orderService.confirmOrder(confirmOrderReqBO);
    }

    /**
     * 7. 查询京东订单状态-根据第三方单号查询京东订单号
     * @param request
     * @return
     */
    @PostMapping("/order/selectJdOrderIdByThirdOrder")
    public AjaxResult selectOrderIdByThirdOrder(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        OrderIdByThirdOrderBO orderIdByThirdOrderBO = BeanMapper.map(params, OrderIdByThirdOrderBO.class);
        return orderService.selectOrderIdByThirdOrder(orderIdByThirdOrderBO);
    }

    /**
     * 8. 取消京东订单
     * @param request
     * @return
     */
    @PostMapping("/order/cancel")
    public AjaxResult cancel(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        CloseOrderReqBO closeOrderReqBO = BeanMapper.map(params, CloseOrderReqBO.class);
        return orderService.cancel(closeOrderReqBO);
    }

    /**
     * 11. 查询子订单信息-审核成功后订单状态
     * @param request
     * @return
     */
    @PostMapping("/order/selectJdOrder")
    public AjaxResult qrySubOrder(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This uses the same binding and request type as confirmOrder, and only the service method
        // called afterwards differs.
        ConfirmOrderBO confirmOrderReqBO = BeanMapper.map(params, ConfirmOrderBO.class);
        return orderService.qrySubOrder(confirmOrderReqBO);
    }

    /**
     *  11. 查询子订单信息-获取订单配送信息
     * @param request
     * @return
     */
    @PostMapping("/order/orderTrack")
    public AjaxResult orderTrack(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // confirmOrder and qrySubOrder bind this same ConfirmOrderBO through BeanMapper, but this
        // endpoint uses Hutool Convert.
        ConfirmOrderBO orderTrackReqBO = Convert.convert(ConfirmOrderBO.class, params);
        return orderService.orderTrack(orderTrackReqBO);
    }

    /**
     * 12. 获取推送消息-获取订单状态信息
     * @param request
     * @return
     */
    @PostMapping("/message/get")
    public AjaxResult getPushMessage(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // PushMessagerReqBO is also the JSON body type of dlokOrRefuseOrder in
        // OrderManageController.
        PushMessagerReqBO pushMessagerReqBO = BeanMapper.map(params, PushMessagerReqBO.class);
        return  orderService.getPushMessage(pushMessagerReqBO);
    }

    /**
     * 13. 删除推送消息
     * @param request
     * @return
     */
    @PostMapping("/message/del")
    public AjaxResult delete(HttpServletRequest request){
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This is the same OrderService.delete that OrderMessageController's JSON /delete endpoint
        // calls, but here the fields come from form parameters.
        DeletePushMessageReqBO deletePushMessageReqBO = BeanMapper.map(params, DeletePushMessageReqBO.class);
        return orderService.delete(deletePushMessageReqBO);
    }

    /**
     * 16.确认收货
     * @param request
     * @return
     */
    @PostMapping({"/order/confirmReceived"})
    public AjaxResult confirmReceived(HttpServletRequest request) {
        Map<String, Object> params = ControllerUtil.servletMapConvert(request.getParameterMap());
        ConfirmReceivedReqBo confirmReceivedReqBo = BeanMapper.map(params, ConfirmReceivedReqBo.class);
        return this.orderService.confirmReceived(confirmReceivedReqBo);
    }
}
