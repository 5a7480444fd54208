package com.quanovio.plugin.mock.service.order.impl;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.DlokOrRefuseOrderRspBo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.GoodsPriceAffirmBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.OrderNoSlipBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderImpl implements OrderService {

    @Autowired
    private MockOrderMapper mockOrderMapper;
    @Autowired
    private MockOrderItemMapper mockOrderItemMapper;
    @Autowired
    private MockActivityOrderMapper mockActivityOrderMapper;
    @Autowired
    private MockShipMapper mockShipMapper;
    @Autowired
    private MockShipItemMapper mockShipItemMapper;
    @Autowired
    private MockPushMessageMapper mockPushMessageMapper;
    @Autowired
    private MockProductSkuMapper mockProductSkuMapper;
    @Autowired
    private MockProductSpuMapper mockProductSpuMapper;


    public OrderNoSlipBO getOrderInfoByOrderId(Order order) {
        OrderNoSlipBO orderNoSlipBO = JSON.parseObject(JSON.toJSONString(order), OrderNoSlipBO.class);
        // orderState is 0 only for status 4; every other status reports 1.
        orderNoSlipBO.setOrderState(order.getStatus() == 4 ? 0 : 1);
        orderNoSlipBO.setJdOrderId(order.getOrderId());
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderId(order.getOrderId());
        BigDecimal totalTaxPrice = new BigDecimal(0);
        BigDecimal totalPrice = new BigDecimal(0);
        List<OrderItem> orderItemList = mockOrderItemMapper.selectOrderItemList(orderItem);
        List<OrderNoSlipBO.Sku> skuInfoList = new LinkedList<>();
        for (OrderItem item : orderItemList) {
            OrderNoSlipBO.Sku sku = BeanMapper.map(item, OrderNoSlipBO.Sku.class);
            // skuId is stored as text and must parse as a long, or this throws
            // NumberFormatException.
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(item.getSkuId()));
            ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
            // Each unit price is made tax-free at 2 decimals before multiplying by quantity, so
            // rounding error grows with num. Example: price 10.00, tax 13, num 3: 10 / 1.13 =
            // 8.849… gives 8.85, × 3 = 26.55 naked; price 30.00; tax 3.45.
            BigDecimal nakedPrice = item.getPrice().divide(BigDecimal.valueOf(spuPo.getTax() * 0.01 + 1), 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(item.getNum())).setScale(2, RoundingMode.HALF_UP);
            BigDecimal price = item.getPrice().multiply(BigDecimal.valueOf(item.getNum()));
            // Tax is the remainder, so naked plus tax always equals price exactly for each line.
            BigDecimal taxPrice = price.subtract(nakedPrice);
            totalTaxPrice = totalTaxPrice.add(taxPrice);
            totalPrice = totalPrice.add(price);
            sku.setPrice(price);
            sku.setNakedPrice(nakedPrice);
            sku.setTaxPrice(taxPrice);
            sku.setCategory(item.getCategoryId());
            sku.setTax(spuPo.getTax());
            skuInfoList.add(sku);
        }
        orderNoSlipBO.setSku(skuInfoList);
        orderNoSlipBO.setOrderPrice(totalPrice);
        // The order naked total is derived as total minus total tax, so it matches the sum of the
        // per-line naked prices.
        orderNoSlipBO.setOrderNakedPrice(totalPrice.subtract(totalTaxPrice));
        orderNoSlipBO.setOrderTaxPrice(totalTaxPrice);
        orderNoSlipBO.setBaseFreight("0");
        orderNoSlipBO.setFreight(new BigDecimal(0));

        // Statuses 3 and 4 both map to 5; a status outside 0–4 leaves jdOrderState unset.
        switch (order.getStatus()) {
            case 0:
                orderNoSlipBO.setJdOrderState(2);
                break;
            case 1:
                orderNoSlipBO.setJdOrderState(1);
                break;
            case 2:
                orderNoSlipBO.setJdOrderState(19);
                break;
            case 3:
            case 4:
                orderNoSlipBO.setJdOrderState(5);
                break;
        }
        if (HsnEnum.isJd(order.getHsn())) {
            List<Ship> ships = mockShipMapper.selectShipByOrderId(order.getOrderId());
            // Package state is filled in only when the order has exactly one shipment, and it
            // comes from that package's first item. A null item status is reported as 0.
            if (ships.size() == 1) {
                ShipItem shipItem = new ShipItem();
                shipItem.setPackageId(ships.get(0).getPackageId());
                List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
                if (shipItems.get(0).getStatus() == null) {
                    orderNoSlipBO.setState(0);
                } else {
                    orderNoSlipBO.setState(shipItems.get(0).getStatus());
                }
            }
        }
        return orderNoSlipBO;
    }

    @Override
    public AjaxResult qrySubOrder(ConfirmOrderBO confirmOrderBO) {
        if (HsnEnum.isJd(confirmOrderBO.getHsn())) {
            // For JD requests jdOrderId takes precedence, and orderId is the fallback when it is
            // empty.
            confirmOrderBO.setOrderId(ObjectUtil.isEmpty(confirmOrderBO.getJdOrderId()) ? confirmOrderBO.getOrderId() : confirmOrderBO.getJdOrderId());
        }
        String orderId = confirmOrderBO.getOrderId();
        Order order;
        // Any exception from the order check is returned as an error result carrying its message
        // instead of being propagated.
        try {
            order = checkOrder(orderId, confirmOrderBO.getHsn());
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
        if (StringUtils.isNull(order)) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        OrderNoSlipBO orderNoSlipBO = getOrderInfoByOrderId(order);

        // A pOrder of "0" marks a parent order. Its children are the orders whose pOrder equals
        // this id.
        if (!StringUtils.isEmpty(order.getPOrder()) && "0".equals(order.getPOrder())) {
            AjaxResult ajaxResult = new AjaxResult();
            Order orderPO = new Order();
            orderPO.setPOrder(orderId);
            List<Order> childOrderList = mockOrderMapper.selectOrderList(orderPO);
            List<OrderNoSlipBO> cOrder = new LinkedList<>();
            for (Order childOrder : childOrderList) {
                OrderNoSlipBO childRspOrder = getOrderInfoByOrderId(childOrder);
                cOrder.add(childRspOrder);
            }
            BigDecimal totalTaxPrice = new BigDecimal(0);
            BigDecimal totalPrice = new BigDecimal(0);
            BigDecimal totalFreight = new BigDecimal(0);
            List<OrderNoSlipBO.Sku> pSkuList = new LinkedList<>();
            for (OrderNoSlipBO childOrder : cOrder) {
                pSkuList.addAll(childOrder.getSku());
                for (OrderNoSlipBO.Sku sku : childOrder.getSku()) {
                    totalPrice = totalPrice.add(sku.getPrice());
                    totalTaxPrice = totalTaxPrice.add(sku.getTaxPrice());
                }
                totalFreight = totalFreight.add(childOrder.getFreight());
            }
            // The parent's own item list and totals are replaced by the sums over its children.
            // Freight per child is always 0 here, so the parent freight sums to 0.
            orderNoSlipBO.setSku(pSkuList);
            orderNoSlipBO.setFreight(totalFreight);
            orderNoSlipBO.setOrderPrice(totalPrice);
            orderNoSlipBO.setOrderTaxPrice(totalTaxPrice);
            orderNoSlipBO.setOrderNakedPrice(totalPrice.subtract(totalTaxPrice));
            ajaxResult.put("orderState", orderNoSlipBO.getOrderState());
            ajaxResult.put("submitState", orderNoSlipBO.getSubmitState());
            ajaxResult.put("pOrder", orderNoSlipBO);
            ajaxResult.put("cOrder", cOrder);
            // Type 1 marks a parent/child response. Type 2 is set below only for JD orders that
            // are not parents.
            ajaxResult.put("type", 1);
            return AjaxResult.success(ajaxResult);
        }
        if (HsnEnum.isJd(confirmOrderBO.getHsn())) {
            orderNoSlipBO.setType(2);
        }
        return AjaxResult.success(orderNoSlipBO);
    }

    @Override
    @Transactional
    public AjaxResult dlokOrRefuseOrder(PushMessagerReqBO pushMessagerReqBO) {
        DlokOrRefuseOrderRspBo rspBo = new DlokOrRefuseOrderRspBo();
        StringBuilder message = new StringBuilder();
        rspBo.setTime(new Date());
        if (!StringUtils.isEmpty(pushMessagerReqBO.getOrderId())) {
            // orderType 1 marks a request by order id. Package requests switch to orderType 2.
            pushMessagerReqBO.setOrderType(1);
            Order order = mockOrderMapper.selectOrderByOrderId(pushMessagerReqBO.getOrderId());
            // An id not found among regular orders is looked up as an activity order. That path
            // updates only the activity order state and returns early, without touching ship
            // items.
            if (order == null) {
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(pushMessagerReqBO.getOrderId());
                if (activityOrder == null) {
                    throw new ZTBusinessException("订单不存在!");
                }
                pushMessagerReqBO.setHsn(activityOrder.getOrderSource());
                //判断一键拒收、一键妥投
                if(pushMessagerReqBO.getStatus() == 1){
                    activityOrder.setOrderState(11);
                }else if(pushMessagerReqBO.getStatus() == 2){
                    activityOrder.setOrderState(14);
                }else {
                    throw new ZTBusinessException("妥投状态错误，入参状态为："+pushMessagerReqBO.getStatus());
                }
                mockActivityOrderMapper.updateByPrimaryKeySelective(activityOrder);
                //推送
                JSONObject pushResult = new JSONObject();
                pushResult.put("orderId", activityOrder.getOrderId());
                pushResult.put("orderType",1);
                pushResult.put("state",pushMessagerReqBO.getStatus());
                pushResult.put("extActivityId",activityOrder.getExtActivityId());
                pushOrderService(new PushMessage()
                        .setType(OrderCommConstant.INT_FIVE)//推送消息类型
                        .setHsn(activityOrder.getOrderSource())//订单来源
                        .setPushResult(pushResult.toString()));
                rspBo.setOrderId(pushMessagerReqBO.getOrderId());
                rspBo.setType("一键"+(pushMessagerReqBO.getStatus() == 1 ? "妥投":"拒收"));
                rspBo.setStatus(true);
                rspBo.setResult(activityOrder.getOrderId()+"单号妥投/拒收成功!");
                return AjaxResult.success(rspBo);
            }
            pushMessagerReqBO.setHsn(order.getHsn());
            rspBo.setOrderId(pushMessagerReqBO.getOrderId());
            rspBo.setType("一键");
        } else {
            if (StringUtils.isEmpty(pushMessagerReqBO.getPackageId())) {
                throw new ZTBusinessException("参数错误!请检查入参!");
            }
            Ship ship = mockShipMapper.selectShipByPackgeId(pushMessagerReqBO.getPackageId());
            if (ship == null) {
                throw new ZTBusinessException("发货单不存在!");
            }
            Order order = mockOrderMapper.selectOrderByOrderId(ship.getOrderId());
            if (order == null) {
                throw new ZTBusinessException("订单不存在!");
            }
            pushMessagerReqBO.setHsn(order.getHsn());
            rspBo.setType("");
            // For JD, a package request is resolved to its order and processed by orderId. For
            // other sources, it stays a per-package request.
            if (HsnEnum.isJd(order.getHsn())) {
                rspBo.setOrderId(ship.getOrderId());
                pushMessagerReqBO.setOrderId(ship.getOrderId());
                pushMessagerReqBO.setPackageId(null);
            } else {
                pushMessagerReqBO.setOrderType(2);
                rspBo.setOrderId(pushMessagerReqBO.getPackageId());
            }
        }
        // Status is checked only after the lookups, but before any ship item is written, so an
        // invalid value changes nothing.
        if (pushMessagerReqBO.getStatus() == 1) {
            rspBo.setType(rspBo.getType() + "妥投");
        } else if (pushMessagerReqBO.getStatus() == 2) {
            rspBo.setType(rspBo.getType() + "拒收");
        } else {
            throw new ZTBusinessException("妥投状态错误，入参状态为：" + pushMessagerReqBO.getStatus());
        }

        // JD orders and package requests take one pass. A non-JD order is expanded into one pass
        // per package.
        if (StringUtils.isEmpty(pushMessagerReqBO.getOrderId()) || HsnEnum.isJd(pushMessagerReqBO.getHsn())) {
            message.append(doShipProcess(pushMessagerReqBO));
        } else {
            List<Ship> shipList = mockShipMapper.selectShipByOrderId(pushMessagerReqBO.getOrderId());
            // orderId is cleared so that each pass filters ship items by package alone. The
            // per-pass results are joined with newlines.
            pushMessagerReqBO.setOrderId(null);
            pushMessagerReqBO.setOrderType(2);
            for (Ship ship : shipList) {
                pushMessagerReqBO.setPackageId(ship.getPackageId());
                message.append(doShipProcess(pushMessagerReqBO)+"\n");
            }
        }

        rspBo.setStatus(true);
        rspBo.setResult(message.toString());
        return AjaxResult.success(rspBo);
    }

    public boolean isFactoryShip(String orderId) {
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order == null) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        // Only order type 5 counts as a factory shipment, and a null type returns false. A missing
        // order throws.
        return order.getOrderType() != null && order.getOrderType() == 5;
    }

    public void updateShipItemStatus(List<ShipItem> shipItems, Integer status) {
        for (ShipItem item : shipItems) {
            // Each update object carries only the id and the new status.
            ShipItem updateItem = new ShipItem();
            updateItem.setId(item.getId());
            updateItem.setStatus(status);
            mockShipItemMapper.updateShipItem(updateItem);
        }
    }

    /**
     * The label in the returned message and in the push is the orderId when one is present,
     * otherwise the packageId.
     */
    public String doShipProcess(PushMessagerReqBO pushMessagerReqBO) {
        String orderId;
        ShipItem shipItem = new ShipItem();
        if (!StringUtils.isEmpty(pushMessagerReqBO.getOrderId())) {
            orderId = pushMessagerReqBO.getOrderId();
            shipItem.setOrderId(orderId);
        } else {
            orderId = pushMessagerReqBO.getPackageId();
            shipItem.setPackageId(orderId);
        }
        // Both fields are copied straight from the request and override the two assignments above.
        // The filter uses whichever id is non-null.
        shipItem.setOrderId(pushMessagerReqBO.getOrderId());
        shipItem.setPackageId(pushMessagerReqBO.getPackageId());
        shipItem.setIsStatusNull(0);
        List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
        // When no ship items match, nothing is updated or pushed, and only a message comes back.
        if (shipItems.isEmpty()) {
            return orderId + "运单详情查询为空!";
        }
        updateShipItemStatus(shipItems, pushMessagerReqBO.getStatus());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        jsonObject.put("state", pushMessagerReqBO.getStatus());

        // JD pushes leave out orderType.
        if (!HsnEnum.isJd(pushMessagerReqBO.getHsn())) {
            jsonObject.put("orderType", pushMessagerReqBO.getOrderType());
        }
        pushOrderService(new PushMessage()
                .setType(OrderCommConstant.INT_FIVE)//推送消息类型
                .setHsn(pushMessagerReqBO.getHsn())//订单来源
                .setPushResult(jsonObject.toString()));
        return orderId + "单号妥投/拒收成功!";
    }

    @Override
    public RspBaseBO goodsPriceAffirm(GoodsPriceAffirmBO goodsPriceAffirmBO) {
        if (HsnEnum.isJd(goodsPriceAffirmBO.getHsn())) {
            goodsPriceAffirmBO.setOrderId(goodsPriceAffirmBO.getJdOrderId());
        }
        goodsPriceAffirmBO.getOrderId();
        PushMessage pushMessage = new PushMessage();
        pushMessage.setType(OrderCommConstant.INT_FIVE);
        pushMessage.setPushResult(JSON.toJSONString(new PushMessage().setState(pushMessage.getState())));

        int i = mockPushMessageMapper.insert(pushMessage);
        // An insert count of zero is treated as a failed insert and raises ORDER_ADD_ERROR.
        if (i == OrderCommConstant.INT_ZERO) {
            throw new ZTBusinessException(BusinessCode.ORDER_ADD_ERROR.getMessage());
        }

        return null;
    }

}
