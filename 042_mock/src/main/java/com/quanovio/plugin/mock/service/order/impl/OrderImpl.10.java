package com.quanovio.plugin.mock.service.order.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.RspPage;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.OrderDetailsBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemQryReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.ConfirmReceivedReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListRspBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.to.OrderCreateTo;
import com.quanovio.plugin.mock.util.OrderNoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrderImpl implements OrderService {

    @Autowired
    private MockOrderMapper mockOrderMapper;

    @Autowired
    private MockOrderItemMapper mockOrderItemMapper;

    @Autowired
    private MockActivityOrderMapper mockActivityOrderMapper;

    @Autowired
    private MockActivityOrderItemMapper mockActivityOrderItemMapper;

    @Autowired
    private MockShipItemMapper mockShipItemMapper;

    @Autowired
    private MockInvoiceMapper mockInvoiceMapper;

    @Autowired
    private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

    @Override
    public AjaxResult orderDetailsQry(ShipItemQryReqBO shipBO) {
        OrderDetailsBO orderRspBo=new OrderDetailsBO();
        //查询到这个订单号
        Order order = mockOrderMapper.selectOrderByOrderId(shipBO.getOrderId());
        if(ObjectUtil.isEmpty(order)){
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        OrderItem orderItem2=new OrderItem();
        orderItem2.setOrderId(order.getOrderId());
        List<OrderItem> orderItemList = mockOrderItemMapper.selectOrderItemList(orderItem2);
        // A pOrder of "0" is rejected, while a null or empty pOrder passes. The item list above
        // has already been queried by this point.
        if(!ObjectUtil.isEmpty(order.getPOrder())&& order.getPOrder().equals("0")){
            throw new ZTBusinessException(BusinessCode.NO_SON_FALL.getMessage());
        }
        // The same order is serialized once per section and parsed into each section class, so
        // each section keeps only the fields its class declares by name.
        orderRspBo.setOrderDetail(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.OrderDetail.class));
        orderRspBo.setInvoiceInfo(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.InvoiceInfo.class));
        orderRspBo.setIonsigneeInfo(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.IonsigneeInfo.class));
        //拿到订单Id去查询到这个订单的订单项详情
        orderRspBo.setOrderItemList(orderItemList);
        return AjaxResult.success(orderRspBo);
    }

    @Override
    public AjaxResult getServiceInfoByOrdreId(ShipItemQryReqBO reqBO) {
        List<Object> rspBO = new ArrayList<>();
        OrderReturnApply condition = new OrderReturnApply();
        condition.setOrderId(reqBO.getOrderId());
        List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryAllByLimit(condition);
        if (!CollectionUtils.isEmpty(orderReturnApplies)) {
            // A serviceId that appears twice makes toMap throw IllegalStateException. A null
            // orderId or packageId makes it throw NullPointerException. Both maps are keyed by
            // serviceId so the loop below can look up the orderId and packageId for each service.
            Map<String, String> collect = orderReturnApplies.stream().collect(Collectors.toMap(OrderReturnApply::getServiceId, OrderReturnApply::getOrderId));
            Map<String, String> packageIdCollect = orderReturnApplies.stream().collect(Collectors.toMap(OrderReturnApply::getServiceId, OrderReturnApply::getPackageId));

            for (String ServiceId : collect.keySet()) {
                String orderId = collect.get(ServiceId);
                String packageId = packageIdCollect.get(ServiceId);
                ShipItem item = new ShipItem();
                item.setOrderId(orderId);
                item.setPackageId(packageId);
                List<ShipItem> shipItemList = mockShipItemMapper.selectShipItemList(item);
                if (!CollectionUtils.isEmpty(shipItemList)) {
                    for (ShipItem shipItem : shipItemList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("serviceId", ServiceId);
                        map.put("orderId", orderId);
                        map.put("skuId", shipItem.getSkuId());
                        rspBO.add(map);
                    }
                }
            }
            return AjaxResult.success(rspBO);
        }
        // No return applications at all is an error. Applications whose packages have no ship
        // items still succeed, with an empty list.
        throw new ZTBusinessException(BusinessCode.ORDER_RETURN_ERROR.getMessage());

    }

    @Override
    public AjaxResult cancelAudit(InsertMockPushMessageReqBO reqBO) {
        if(!StringUtils.isEmpty(reqBO.getOrderId())){
            Order order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
            if (order == null) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            // Only orders in status INT_FIVE get past here. The next check also needs submitState
            // 1; if that fails, an error result is returned rather than an exception thrown.
            if (!order.getStatus().equals(OrderCommConstant.INT_FIVE)) {
                throw new ZTBusinessException("订单状态不在待发货取消中，请检查!");
            }


            if (order.getSubmitState() == 1 && order.getStatus() ==5) {
                int type = PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getType();
                JSONObject jsonObject = new JSONObject();
                Order orderPO = new Order();
                // State 0 moves the order to INT_FOUR and state 1 moves it to INT_ONE. Any other
                // value throws before the update or the push, so nothing is changed.
                if (reqBO.getState() == 0) {
                    orderPO.setStatus(OrderCommConstant.INT_FOUR);
                } else if (reqBO.getState() == 1) {
                    orderPO.setStatus(OrderCommConstant.INT_ONE);
                } else {
                    throw new ZTBusinessException("审批状态不正确");
                }
                orderPO.setId(order.getId());
                mockOrderMapper.updateOrder(orderPO);
                jsonObject.put("state", reqBO.getState());
                jsonObject.put("orderId", reqBO.getOrderId());
                // The push type is the same for approval and rejection, so receivers tell the
                // outcomes apart by the state field in the payload. The push is sent only after
                // the status update has run.
                pushOrderService(new PushMessage().setType(type).setHsn(order.getHsn()).setPushResult(jsonObject.toString()));
                return AjaxResult.success("订单取消审批成功");
            } else {
                return AjaxResult.error(BusinessCode.ORDER_STATUS_ERROR.getMessage());
            }
        }else {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }

    }
    @Override
    public AjaxResult confirmReceived(ConfirmReceivedReqBo reqBO) {
        // 查询订单判断是不是厂直订单
        boolean factoryShip = isFactoryShip(reqBO.getJdOrderId().toString());
        // Only factory-direct orders have their ship items marked INT_ONE; all others get an error
        // result.
        if(factoryShip){
            ShipItem shipItem = new ShipItem();
            shipItem.setOrderId(reqBO.getJdOrderId().toString());
            shipItem.setIsStatusNull(0);
            List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
            // When the order has no ship items, an error result with code "3404" is returned
            // instead of an exception being thrown.
            if(shipItems.isEmpty()){
                return AjaxResult.error("失败", "订单号不存在！", "3404");
            }
            updateShipItemStatus(shipItems, OrderCommConstant.INT_ONE);
            return AjaxResult.success();
        }else {
            return AjaxResult.error("该订单不为厂直订单！");
        }
    }

    @Override
    public AjaxResult qryOrderList(JdJlOrderListReqBO map) {
        //分页
        Page page = PageMethod.startPage(map.getPageNo(), map.getPageSize());

        ActivityOrderPo activityOrderPo = new ActivityOrderPo();
        // A timeType of "2" filters on update time. Any other value, including null, filters on
        // create time.
        if("2".equals(map.getTimeType())){
            activityOrderPo.setUpdateEndTime(map.getEndTime());
            activityOrderPo.setUpdateStartTime(map.getStartTime());
        }else {
            activityOrderPo.setCreateEndTime(map.getEndTime());
            activityOrderPo.setCreateStartTime(map.getStartTime());
        }
        activityOrderPo.setOrderId(map.getJdOrderId());
        activityOrderPo.setOrderState(map.getJdOrderState());
        List<ActivityOrderPo> activityOrderPoList = mockActivityOrderMapper.selectByAll(activityOrderPo);
        List<JdJlOrderListRspBO> jdJlOrderListRspBOList = initOrderList(activityOrderPoList);
        Map<String, Object> returnMap = new HashMap<>();
        // page.getTotal() counts all matching rows, not just the rows on this page.
        RspPage<JdJlOrderListRspBO> rspPage = new RspPage<>(map.getPageSize(), map.getPageNo(), jdJlOrderListRspBOList, page.getTotal());
        returnMap.put("datas", rspPage.getRows());
        returnMap.put("pageSize", rspPage.getPageSize());
        returnMap.put("pageNo", rspPage.getPageNo());
        returnMap.put("total", rspPage.getRecordsTotal());
        returnMap.put("pageCount",rspPage.getTotal());
        return AjaxResult.success(returnMap);
    }

    private List<JdJlOrderListRspBO> initOrderList(List<ActivityOrderPo> activityOrderPoList) {
        List<JdJlOrderListRspBO> rspList = new ArrayList<>();
        for (ActivityOrderPo item : activityOrderPoList) {
            // BeanMapper copies fields with matching names first; the setters that follow override
            // them.
            JdJlOrderListRspBO rspBO = BeanMapper.map(item, JdJlOrderListRspBO.class);
            // 初始化一些信息
            rspBO.setJdOrderId(Long.valueOf(item.getOrderId()));
            rspBO.setOrderPrice(item.getOrderMoney());
            // Freight, pay money and the rate below are fixed values, the same for every order
            // listed.
            rspBO.setFreight(new BigDecimal(20));
            rspBO.setUid(String.valueOf(item.getCreateUserId()));
            JdJlOrderListRspBO.ExtInfo extInfo = new JdJlOrderListRspBO.ExtInfo();
            List<JdJlOrderListRspBO.ExtInfo.PayDetail> payDetailList = new ArrayList<>();
            JdJlOrderListRspBO.ExtInfo.PayDetail payDetail = new JdJlOrderListRspBO.ExtInfo.PayDetail();
            payDetail.setFlag(1);
            payDetail.setPaymentType(4);
            payDetail.setPayMoney(new BigDecimal(20));
            payDetailList.add(payDetail);
            extInfo.setPayDetails(payDetailList);
            rspBO.setExtInfo(extInfo);
            ActivityOrderItemPo activityOrderItemPo = new ActivityOrderItemPo();
            activityOrderItemPo.setOrderId(item.getOrderId());
            // One item query runs per order, so a page of 20 orders issues 20 extra queries.
            List<ActivityOrderItemPo> activityOrderItemPoList = mockActivityOrderItemMapper.selectByAll(activityOrderItemPo);
            List<JdJlOrderListRspBO.SkuItem> skuItems = new ArrayList<>();
            activityOrderItemPoList.forEach(activityOrderItem -> {
                JdJlOrderListRspBO.SkuItem skuItem = BeanMapper.map(activityOrderItem, JdJlOrderListRspBO.SkuItem.class);
                skuItem.setName(activityOrderItem.getSkuName());
                skuItem.setImgUrl(activityOrderItem.getSkuPicUrl());
                skuItem.setMoneyBpRateDecimal(BigDecimal.valueOf(1.6));
                skuItem.setMoneyBpRate(1);
                skuItems.add(skuItem);
            });
            rspBO.setSkuList(skuItems);
            rspList.add(rspBO);
        }

        return rspList;
    }

    @Override
    public AjaxResult cancelInvoiceApply(Map map) {
        // Convert.toStr returns null for a missing key, which is the case rejected here. An empty
        // string still goes on to the update.
        String markId = Convert.toStr(map.get("markId"));
        if(markId==null){
            return AjaxResult.error("发票申请单号不能为空");
        }
        Invoice invoice = new Invoice();
        invoice.setMarkId(markId);
        invoice.setState(OrderCommConstant.INT_FOUR);
        int update = mockInvoiceMapper.updateByMarkId(invoice,markId);
        // Zero updated rows means no invoice matched the markId.
        if(update==0){
            return AjaxResult.error("取消失败");
        }
        return AjaxResult.success("取消成功");
    }




    public void insertLogistics(String orderId,String logisticsType){
        OrderTrack track = new OrderTrack();
        track.setContent("重庆冉家坝");
        track.setOperator("小明");
        track.setOrderId(orderId);
        track.setMsgTime(new Date());
        // A null, empty or "0" logisticsType selects the second carrier; any other value selects
        // the first.
        if(!StringUtils.isEmpty(logisticsType)&&!"0".equals(logisticsType)) {
            track.setCarrier("申通快递");
        }else {
            track.setCarrier("京东快递");
        }
        mockOrderMapper.insertOrderTrack(track);
    }

    public void OrderCommonInsert(OrderCreateTo createTo) {
        List<OrderItem> oderPOS = null;
        Order orderEntity = createTo.getOrder();
        orderEntity.setDoOrderPriceMode(createTo.getPayPrice());
        // The order row is inserted before its items. A null or empty item list inserts the order
        // alone.
        mockOrderMapper.insertOrder(orderEntity);
        List<OrderItemBO> orderItems = createTo.getOrderItems();
        if (!CollectionUtils.isEmpty(orderItems)) {
            // The JSON round trip carries over only the fields whose names match in OrderItem.
            oderPOS = JSON.parseArray(JSON.toJSONString(orderItems), OrderItem.class);
        }
        if (!CollectionUtils.isEmpty(oderPOS)) {
            mockOrderItemMapper.insertOrderItems(oderPOS);
        }
    }

    private OrderCreateTo createOrder(FjdOrderReqBO orderReqBO) {
        OrderCreateTo createTo = new OrderCreateTo();
        Order order = BeanUtil.toBean(orderReqBO, Order.class);
        order.setPOrder(orderReqBO.getPOrder());
        //设置系统参数订单编号
        String orderSn = OrderNoUtils.getOrderNo();
        order.setOrderId(orderSn);
        order.setHsn(orderReqBO.getHsn());
        // Every sku is stamped with the newly generated order number, so its items link to the
        // order.
        orderReqBO.getSku().forEach(e -> {
            e.setOrderId(orderSn);
        });
        //计算价格
        computePrice(order, orderReqBO, createTo);
        //其他属性赋值
        order.setStatus(OrderCommConstant.INT_ONE);

        return createTo;
    }
}
