package com.quanovio.plugin.mock.service.order.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeliveryItemsBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.JdOrderSplitBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderGoodBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessageBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdBaseDataBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdorderDetailBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.to.OrderCreateTo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class OrderImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderImpl.class);

    @Autowired
    private MockOrderMapper mockOrderMapper;
    @Autowired
    private MockOrderItemMapper mockOrderItemMapper;
    @Autowired
    private MockActivityOrderMapper mockActivityOrderMapper;
    @Autowired
    private MockActivityOrderItemMapper mockActivityOrderItemMapper;
    @Autowired
    private MockShipMapper mockShipMapper;
    @Autowired
    private MockShipItemMapper mockShipItemMapper;
    @Autowired
    private MockInvoiceMapper mockInvoiceMapper;
    @Autowired
    private MockInvoiceInventoryMapper mockInvoiceInventoryMapper;
    @Autowired
    private MockOrderDetailMapper mockOrderDetailMapper;
    @Autowired
    private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult jdOrderSplit(JdOrderSplitBO jdOrderSplitBO) {
        // Only an isSplit of "1" splits the order. Any other value returns success without
        // changing anything.
        String isSplit = jdOrderSplitBO.getIsSplit();
        if (isSplit.equals("1")) {
            String orderId = jdOrderSplitBO.getOrderId();

            Order order = mockOrderMapper.selectOrderByOrderId(orderId);
            if (StringUtils.isNull(order)) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            if (StringUtils.isNull(order.getSubmitState()) || order.getSubmitState().equals(OrderCommConstant.INT_ZERO)) {
                throw new ZTBusinessException(BusinessCode.ORDER_UNCONFIRMED.getMessage());
            }
            if (StringUtils.isNull(order.getHsn()) || !order.getHsn().equals(OrderCommConstant.INT_ZERO)) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            // A split order gets pOrder "0" at the end, and every child order carries its parent's
            // id. So once any pOrder is set, the order is rejected, and neither a split parent nor
            // a child can be split again.
            if (StringUtils.isNotNull(order.getPOrder())) {
                throw new ZTBusinessException(BusinessCode.LESS_THAN.getMessage());
            }

            Order orderUP = new Order();
            orderUP.setId(order.getId());

            OrderItem orderItem = new OrderItem();
            orderItem.setOrderId(orderId);
            List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);
            List<Long> collect = jdOrderSplitBO.getSku().stream().map(OrderItemBO::getSkuId).collect(Collectors.toList());

            // a split sku must keep the price of the original order item
            orderItems.forEach(items -> {
                jdOrderSplitBO.getSku().forEach(splitSku -> {
                    if (items.getSkuId().equals(splitSku.getSkuId())) {
                        // compareTo ignores scale, so 5.0 and 5.00 count as the same price. Split
                        // skus that match no existing item are not price-checked here.
                        if (items.getPrice().compareTo(splitSku.getPrice()) != 0) {
                            throw new ZTBusinessException(BusinessCode.OPER_MONEY_FALL.getMessage());
                        }
                    }
                });

            });

            // the items left over go into one remaining child order
            Iterator<OrderItem> iterator = orderItems.iterator();
            while (iterator.hasNext()) {
                OrderItem next = iterator.next();
                if (collect.contains(next.getSkuId())) {
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    // Every item with a split skuId is dropped, including duplicates of the same
                    // sku.
                    iterator.remove();
                }
            }

            List<OrderItemBO> itemBOS = new ArrayList<>();
            orderItems.forEach(e -> {
                itemBOS.add(BeanUtil.toBean(e, OrderItemBO.class));
            });

            // One request object, copied from the parent, is reused for every child order. Only
            // its sku list is replaced before each createOrder call, so every child shares the
            // parent's other fields, submitState 1 and the parent's id as pOrder.
            FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(order, FjdOrderReqBO.class);
            fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
            fjdOrderReqBO.setPOrder(orderId);

            // Each split sku becomes its own child order with the logistics type sent for that
            // sku.
            jdOrderSplitBO.getSku().forEach(jdOrder -> {
                List<OrderItemBO> boList = new ArrayList<>();

                boList.add(jdOrder);
                fjdOrderReqBO.setSku(boList);
                OrderCreateTo orderTo = this.createOrder(fjdOrderReqBO);
                this.OrderCommonInsert(orderTo);
                this.insertLogistics(orderTo.getOrder().getOrderId(), jdOrder.getLogisticsType());
            });

            // If every item was split off, no remainder order is created.
            if (!CollectionUtils.isEmpty(itemBOS)) {
                fjdOrderReqBO.setSku(itemBOS);
                OrderCreateTo orderTo = this.createOrder(fjdOrderReqBO);
                this.OrderCommonInsert(orderTo);
                this.insertLogistics(orderTo.getOrder().getOrderId(), "0");
            }

            PushMessageBO pushMessageBO = new PushMessageBO();
            pushMessageBO.setType(OrderCommConstant.INT_ONE);
            pushMessageBO.setPOrder(jdOrderSplitBO.getOrderId());
            pushMessageBO.setOrderType("1");
            pushMessageBO.setTime(new Date());
            // The push message and the parent's pOrder "0" are written only after all children
            // exist.
            this.DeliveredStatusUpdate(pushMessageBO);
            orderUP.setPOrder("0");
            mockOrderMapper.updateOrder(orderUP);
        }
        return AjaxResult.success();
    }

    @Override
    public AjaxResult checkOrderAccount(OrderAccountReqBO orderAccountReqBO) {
        // For JD and activity requests, the single orderId replaces any orderIdList the caller
        // sent. Other callers must supply orderIdList.
        if (HsnEnum.isJd(orderAccountReqBO.getHsn())) {
            List<String> orderIdList = new LinkedList<>();
            orderIdList.add(orderAccountReqBO.getOrderId());
            orderAccountReqBO.setOrderIdList(orderIdList);
        }
        else if (HsnEnum.isActivity(orderAccountReqBO.getHsn())) {
            List<String> orderIdList = new LinkedList<>();
            orderIdList.add(orderAccountReqBO.getOrderId());
            orderAccountReqBO.setOrderIdList(orderIdList);
        }
        OrderAccountRspBO rspBo = new OrderAccountRspBO();
        List<OrderAccountBO> orders = new ArrayList<>();
        List<String> orderIdList = orderAccountReqBO.getOrderIdList();
        // This is not reset per order, so with several order ids it sums the refunds of all of
        // them.
        BigDecimal jdSumRefundAmount = new BigDecimal(0);
        for (String orderId : orderIdList) {

            BigDecimal totalPrice = new BigDecimal(0);
            OrderAccountBO rspInfo = new OrderAccountBO();
            Order order = mockOrderMapper.selectOrderByOrderId(orderId);
            if (order != null) {
                rspInfo.setOrderId(order.getOrderId());
                OrderItem orderItem = new OrderItem();
                orderItem.setOrderId(orderId);

                List<OrderGoodBO> boList = new ArrayList<>();
                List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);
                List<OrderDetail> allOrderDetailList = mockOrderDetailMapper.qryOrderReturnProduct(orderId);
                List<OrderDetail> returnOrderDetailList = new LinkedList<>();
                for (OrderDetail orderDetail : allOrderDetailList) {
                    OrderReturnApply orderReturnApply = mockOrderReturnApplyMapper.queryById(orderDetail.getServiceId());
                    // service type 10 marks a return
                    if (10 == orderReturnApply.getServiceType().intValue()) {
                        returnOrderDetailList.add(orderDetail);
                    }
                }
                // Returned quantity is summed per sku, counting only details that passed the
                // service-type filter. Delivered quantity is summed per sku over all shipped
                // items.
                Map<String, Integer> returnSkuNumMap = returnOrderDetailList.stream().collect(Collectors.groupingBy(OrderDetail::getSkuId, Collectors.summingInt(OrderDetail::getSkuNum)));
                List<ShipItem> deliveredItemList = mockShipItemMapper.selectDeliveredItemByOrderId(orderId);
                Map<String, Long> deliveredSkuNumMap = deliveredItemList.stream().collect(Collectors.groupingBy(ShipItem::getSkuId, Collectors.summingLong(ShipItem::getNum)));
                for (OrderItem item : orderItems) {
                    OrderGoodBO orderGoodBO = new OrderGoodBO();
                    Long deliveredSkuNum = deliveredSkuNumMap.get(item.getSkuId());
                    Integer returnNum = returnSkuNumMap.get(item.getSkuId());
                    Long num;
                    // billed quantity is the delivered quantity minus the returned one
                    if (returnNum != null) {
                        num = deliveredSkuNum - returnNum;
                        jdSumRefundAmount = jdSumRefundAmount.add(item.getPrice().multiply(BigDecimal.valueOf(returnNum)));
                    } else {
                        num = deliveredSkuNum;
                    }
                    // Example: price 10, delivered 5, returned 2. The goods price is 10 × 3 = 30,
                    // and 20 is added to the refund sum.
                    BigDecimal goodPrice = item.getPrice().multiply(BigDecimal.valueOf(num));

                    totalPrice = totalPrice.add(goodPrice);
                    orderGoodBO.setGoodsPrice(goodPrice);
                    orderGoodBO.setGoodsId(item.getSkuId());
                    orderGoodBO.setGoodsName(item.getName());
                    boList.add(orderGoodBO);
                }
                rspInfo.setOrderPrice(totalPrice);
                rspInfo.setGoods(boList);
                orders.add(rspInfo);
            } else {
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(orderId);
                if (activityOrder != null) {
                    rspInfo.setOrderId(activityOrder.getOrderId());
                    ActivityOrderItemPo qryItem = new ActivityOrderItemPo();
                    qryItem.setOrderId(orderId);
                    List<ActivityOrderItemPo> orderItems = mockActivityOrderItemMapper.selectByAll(qryItem);
                    List<OrderGoodBO> boList = new ArrayList<>();
                    for (ActivityOrderItemPo item : orderItems) {
                        OrderGoodBO orderGoodBO = new OrderGoodBO();
                        // Activity items are billed at price × ordered num, with no delivery or
                        // return adjustment.
                        BigDecimal goodPrice = item.getPrice().multiply(item.getNum());
                        totalPrice = totalPrice.add(goodPrice);
                        orderGoodBO.setGoodsPrice(goodPrice);
                        orderGoodBO.setGoodsId(item.getSkuId());
                        orderGoodBO.setGoodsName(item.getSkuName());
                        boList.add(orderGoodBO);
                    }
                    rspInfo.setOrderPrice(totalPrice);
                    rspInfo.setGoods(boList);
                    orders.add(rspInfo);
                } else {
                    // One unknown id fails the whole request, and results gathered for earlier ids
                    // are discarded.
                    return AjaxResult.error("\u8ba2\u5355\u4e0d\u5b58\u5728!");
                }
            }
        }
        // JD callers get baseData and orderDetail instead of the orders list.
        if (HsnEnum.isJd(orderAccountReqBO.getHsn())) {
            try {
                JdBaseDataBO baseData = new JdBaseDataBO();
                JdorderDetailBO orderDetailBo = new JdorderDetailBO();
                if (StringUtils.isNotEmpty(orderAccountReqBO.getOrderId())) {
                    Order order = mockOrderMapper.selectOrderByOrderId(orderAccountReqBO.getOrderId());
                    baseData.setOccQuota(order.getDoOrderPriceMode());
                    orderDetailBo.setOrderNo(order.getOrderId());
                    // The billed price is added back to the refund so the amount reflects the
                    // order before returns. For example, billed 30 plus refund 20 gives 50. Index
                    // 0 is used because the JD path put exactly one id in the list.
                    orderDetailBo.setOrderAmount(jdSumRefundAmount.add(orders.get(0).getOrderPrice()));
                    orderDetailBo.setSumRefundAmount(jdSumRefundAmount);
                }

                Map map = new HashMap();
                map.put("baseData", baseData);
                map.put("orderDetail", orderDetailBo);
                return AjaxResult.success("\u6210\u529f", map, "9000");
            } catch (Exception e) {
                return AjaxResult.error("\u4eac\u4e1c\u5bf9\u8d26\u67e5\u8be2\u6570\u636e\u63a5\u53e3\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458!");
            }
        }
        rspBo.setOrders(orders);
        // total is the number of orders found, not a price.
        rspBo.setTotal(orders.size());
        return AjaxResult.success(rspBo);
    }

    @Override
    public AjaxResult selectPackage(PackageReqBO packageReqBO) {
        Ship ship = mockShipMapper.selectShipByPackgeId(packageReqBO.getPackageId());
        if (!StringUtils.isNull(ship)) {
            ShipItem shipItem = new ShipItem();
            shipItem.setPackageId(ship.getPackageId());
            List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
            // The JSON round trip maps fields by property name. Fields with no matching name in
            // the target class are dropped.
            List<DeliveryItemsBO> deliveryItemsBOS = JSONArray.parseArray(JSON.toJSONString(shipItems), DeliveryItemsBO.class);
            PackageRspBO packageRspBO = JSONObject.parseObject(JSON.toJSONString(ship), PackageRspBO.class);
            packageRspBO.setDeliveryItems(deliveryItemsBOS);
            return AjaxResult.success(packageRspBO);
        }
        // A package id with no ship returns an error with no data.
        return AjaxResult.error();

    }

    @Override
    public AjaxResult qryInvoiceItem(Map map) {
        String invoiceId = Convert.toStr(map.get("invoiceId"));
        Invoice invoice = mockInvoiceMapper.queryById(invoiceId);
        InvoiceInventory inventory = new InvoiceInventory();
        inventory.setInvoiceId(invoiceId);
        List<InvoiceInventory> inventories = mockInvoiceInventoryMapper.queryAllByLimit(inventory);
        // hsn must be present in the map, or toString fails before any branch is taken.
        if (HsnEnum.isJd(map.get("hsn").toString())) {
            for (InvoiceInventory skuDetail : inventories) {
                skuDetail.setJdOrderId(skuDetail.getSupplierOrder());
                // tax is treated as a percentage, so a tax of 13 gives a tax rate of 0.13.
                skuDetail.setTaxRate(new BigDecimal(skuDetail.getTax()).multiply(new BigDecimal("0.01")));
                skuDetail.setPrice(skuDetail.getAmount());
            }
            invoice.setSkuDetails(inventories);

        } else {
            // Non-JD callers get the inventory rows unchanged under sku_entity.
            invoice.setSku_entity(inventories);
        }
        return AjaxResult.success(invoice);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult cancelInvoice(Map map) {
        // markId must be present in the map. Every invoice with that markId is checked.
        String markId = map.get("markId").toString();

        Invoice invoice = new Invoice();
        invoice.setMarkId(markId);
        List<Invoice> invoices = mockInvoiceMapper.queryAllByLimit(invoice);
        int count = 0;
        for (Invoice invoiceNew : invoices) {
            // Only states 0 and 1 move to state 3. Invoices in any other state are left as they
            // are and not counted.
            if (invoiceNew.getState() == 1 || invoiceNew.getState() == 0) {
                invoiceNew.setState(OrderCommConstant.INT_THREE);
                mockInvoiceMapper.update(invoiceNew);
                count++;
            }
        }

        // More than one cancelled invoice per markId is only logged. The updates stay and the call
        // still returns success.
        if (count > 1) {
            log.error("\u5728markId\u4e3a" + markId
                    + "\u65f6\uff0c\u4fee\u6539\u53d1\u7968\u72b6\u6001\u7684\u6570\u91cf\u5f02\u5e38.count=" + count);
        }
        return AjaxResult.success();
    }

}
