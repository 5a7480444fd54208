package com.quanovio.plugin.mock.service.order.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.SubmitOrderResponseBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderReqBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderCustomerMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnwareMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockProductPriceMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.to.OrderCreateTo;
import com.quanovio.plugin.mock.util.OrderNoUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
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
import org.springframework.beans.factory.annotation.Value;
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
    private MockActivityServiceOrderMapper mockActivityServiceOrderMapper;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private MockShipMapper mockShipMapper;

    @Autowired
    private MockShipItemMapper mockShipItemMapper;

    @Autowired
    private MockPushMessageMapper mockPushMessageMapper;

    @Autowired
    private MockInvoiceMapper mockInvoiceMapper;

    @Autowired
    private MockInvoiceInventoryMapper mockInvoiceInventoryMapper;

    @Autowired
    private MockOrderCustomerMapper mockOrderCustomerMapper;

    @Autowired
    private MockOrderDetailMapper mockOrderDetailMapper;

    @Autowired
    private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

    @Autowired
    private MockOrderReturnwareMapper mockOrderReturnwareMapper;

    @Autowired
    private MockProductSkuMapper mockProductSkuMapper;

    @Autowired
    private MockProductSpuMapper mockProductSpuMapper;

    @Autowired
    private MockProductPriceMapper mockProductPriceMapper;

    @Autowired
    private MockProductLimitMapper mockProductLimitMapper;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Value("${order.product.after.take:}")
    private String orderProductAfterTake;

    @Value("${order.product.after.type:}")
    private String orderProductAfterType;

    @Value("${order.invoiceInventory.size:2}")
    private Integer invoiceInventorySize;

    private static final double AMOUNT_COMPARE = 0.01;


    /**
     * A missing order and an order that belongs to a different hsn both fail with the same
     * NO_ORDER message.
     */
    public Order checkOrder(String orderId, String hsn) {

        if (StringUtils.isEmpty(orderId) || StringUtils.isEmpty(hsn)) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (null == order || !hsn.equals(order.getHsn())) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        return order;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult submitOrder(FjdOrderReqBO fjdOrderReqBO, JdOrderReqBO jdOrderReqBO) {

        SubmitOrderResponseBO responseBO = new SubmitOrderResponseBO();
        // Without an fjd request, the JD request is converted and its sku field, a JSON array
        // string, becomes the item list. An empty sku rejects the order before anything is
        // written.
        if (ObjectUtil.isEmpty(fjdOrderReqBO)) {
            fjdOrderReqBO = Convert.convert(FjdOrderReqBO.class, jdOrderReqBO);
            if (StringUtils.isEmpty(jdOrderReqBO.getSku())) {
                return AjaxResult.error("该订单未选择商品！");
            }
            fjdOrderReqBO.setSku(JSON.parseArray(jdOrderReqBO.getSku(), OrderItemBO.class));
        }
        OrderCreateTo createTo;
        // createOrder runs before any insert, so if it fails an error is returned and nothing is
        // stored.
        try {
            createTo = createOrder(fjdOrderReqBO);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }

        //存入迷你商城订单
        Order mallOrder = createTo.getOrder();
        mockOrderMapper.insertOrder(mallOrder);

        List<OrderItemBO> skuListInsertAll = createTo.getOrderItems();

        if (!CollectionUtils.isEmpty(skuListInsertAll)) {
            List<OrderItem> orderItems = JSON.parseArray(JSON.toJSONString(skuListInsertAll), OrderItem.class);
            mockOrderItemMapper.insertOrderItems(orderItems);
        }

        responseBO.setSku(skuListInsertAll);
        responseBO.setOrderId(mallOrder.getOrderId());
        responseBO.setJdOrderId(mallOrder.getOrderId());
        responseBO.setOrderPrice(createTo.getPayPrice());
        responseBO.setOrderNakedPrice(createTo.getNakedPrice());
        // Tax is total minus net price, so 113.00 paid and 100.00 net gives 13.00. Freight is
        // always reported as zero.
        responseBO.setOrderTaxPrice(createTo.getPayPrice().subtract(createTo.getNakedPrice()));
        responseBO.setFreight(BigDecimal.ZERO);

        // orderId and jdOrderId hold the same value. JD-type customers get only jdOrderId with
        // code "0001", and all others get only orderId.
        Map<String, Object> stringObjectMap = BeanUtil.beanToMap(responseBO);
        //京东类客户只返回 jdOrderId
        if (HsnEnum.isJd(mallOrder.getHsn())) {
            stringObjectMap.remove("orderId");
            return new AjaxResult("0001", "下单成功", stringObjectMap, true);
        }
        stringObjectMap.remove("jdOrderId");
        return AjaxResult.success(stringObjectMap);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult confirmOrder(ConfirmOrderBO confirmOrderReqBO) {
        //京东类客户以 jdOrderId 作为订单号
        if (HsnEnum.isJd(confirmOrderReqBO.getHsn()) && !StringUtils.isEmpty(confirmOrderReqBO.getJdOrderId())) {
            confirmOrderReqBO.setOrderId(confirmOrderReqBO.getJdOrderId());
        }
        String orderId = confirmOrderReqBO.getOrderId();

        Order order = checkOrder(orderId, confirmOrderReqBO.getHsn());

        // pOrder "0" marks a parent left by a split, and a parent is never confirmed itself.
        if (!StringUtils.isEmpty(order.getPOrder()) && "0".equals(order.getPOrder())) {
            //当前为父单
            return AjaxResult.error(BusinessCode.LESS_THAN.getMessage());
        }
        // submitState 1 means already confirmed, so a second confirm is refused.
        if (!ObjectUtil.isEmpty(order.getSubmitState()) && OrderCommConstant.INT_ONE.equals(order.getSubmitState())) {
            //当前订单已经确认
            return AjaxResult.error(BusinessCode.LESS_THAN.getMessage());
        }

        // orderUP carries only the id and the changed fields. orderSplit may add order type, type
        // and pOrder before the single update below.
        Order orderUP = new Order();
        orderUP.setId(order.getId());
        orderUP.setSubmitState(OrderCommConstant.INT_ONE);
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderId(orderId);
        List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);
        List<OrderItemBO> selOrderItem = JSON.parseArray(JSON.toJSONString(orderItems), OrderItemBO.class);
        try {
            // Splitting applies only to JD-type, SNM and SN customers whose order has items. The
            // last argument selects the positional SN split instead of the factory/non-factory
            // split.
            if (!CollectionUtils.isEmpty(selOrderItem) &&
                    (HsnEnum.isJd(confirmOrderReqBO.getHsn())
                            || confirmOrderReqBO.getHsn().equals(HsnEnum.SNM.getCode())
                            || confirmOrderReqBO.getHsn().equals(HsnEnum.SN.getCode()))) {
                //按客户类型判断是否拆单
                this.orderSplit(selOrderItem, order, orderUP, confirmOrderReqBO.getHsn().equals(HsnEnum.SNM.getCode())
                        || confirmOrderReqBO.getHsn().equals(HsnEnum.SN.getCode()));
            }
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }

        int isOderOk = mockOrderMapper.updateOrder(orderUP);
        if (isOderOk > OrderCommConstant.INT_ZERO) {
            return new AjaxResult("0003", "确认下单成功", true, true);
        } else {
            return AjaxResult.error("确认订单失败");
        }

    }

    public void orderSplit(List<OrderItemBO> orBOS, Order orderPO, Order orderUP, Boolean isSN) {
        // The caller passes a non-empty list, so get(0) is the order's only item. With one item
        // nothing is split, and for SN customers the order type is left unchanged.
        if (orBOS.size() < 2) {
            //单商品 无需拆单 判断是否为工厂供货
            if (!isSN) {
                ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(orBOS.get(0).getSpuId());
                if (spuPo.getIsFactoryShip() == 1) {
                    orderUP.setOrderType(5);
                } else {
                    orderUP.setOrderType(1);
                }
            }
            return;
        }

        if (Boolean.TRUE.equals(isSN)) {

            //走拆单逻辑
            for (int i = OrderCommConstant.INT_ZERO; i <= OrderCommConstant.INT_ONE; i++) {
                // Each child copies the parent's fields, is created already confirmed and points
                // back to the parent through pOrder. Children get type 2.
                FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(orderPO, FjdOrderReqBO.class);
                fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
                fjdOrderReqBO.setPOrder(orderPO.getOrderId());
                if (i == OrderCommConstant.INT_ZERO) {

                    // The first child order takes only the first item.
                    fjdOrderReqBO.setSku(CollUtil.sub(orBOS, OrderCommConstant.INT_ZERO, OrderCommConstant.INT_ONE));
                    OrderCreateTo createTo = createOrder(fjdOrderReqBO);
                    createTo.getOrder().setType(2);
                    OrderCommonInsert(createTo);
                } else {

                    // The second child takes every item from index 1 onward. With three items the
                    // split is item 0 versus items 1 and 2, so this path always yields exactly two
                    // children.
                    fjdOrderReqBO.setSku(CollUtil.sub(orBOS, i, orBOS.size()));
                    OrderCreateTo createTo = createOrder(fjdOrderReqBO);
                    createTo.getOrder().setType(2);
                    OrderCommonInsert(createTo);
                }
            }
        } else {
            List<OrderItemBO> factoryItem = new LinkedList<>();
            List<OrderItemBO> jdItem = new LinkedList<>();

            for (OrderItemBO orBO : orBOS) {
                ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(orBO.getSpuId());
                if (spuPo.getIsFactoryShip() == 1) {
                    factoryItem.add(orBO);
                } else {
                    jdItem.add(orBO);
                }
            }
            // When every item is of one kind, no child orders are created and only the order type
            // is set. The parent marking, push and item deletion below are skipped.
            if (factoryItem.isEmpty()) {
                orderUP.setOrderType(1);
                orderUP.setType(OrderCommConstant.INT_TOW);
                return;
            } else if (jdItem.isEmpty()) {
                orderUP.setOrderType(5);
                orderUP.setType(OrderCommConstant.INT_TOW);
                return;
            }

            // Both children share this request, and only the item list is swapped between the two
            // createOrder calls. Factory items get order type 5 and the rest get 1.
            FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(orderPO, FjdOrderReqBO.class);
            fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
            fjdOrderReqBO.setPOrder(orderPO.getOrderId());
            fjdOrderReqBO.setSku(factoryItem);
            OrderCreateTo createTo = createOrder(fjdOrderReqBO);
            createTo.getOrder().setType(2);
            createTo.getOrder().setOrderType(5);
            OrderCommonInsert(createTo);
            fjdOrderReqBO.setSku(jdItem);
            createTo = createOrder(fjdOrderReqBO);
            createTo.getOrder().setType(2);
            createTo.getOrder().setOrderType(1);
            OrderCommonInsert(createTo);
        }
        //更新主单为父单
        orderUP.setPOrder("0");
        // These parent fields take effect through the caller's updateOrder after this method
        // returns. pOrder "0" also makes any later confirm of this order fail.
        orderUP.setType(OrderCommConstant.INT_ONE);

        // Children are inserted before this push. The parent's own items are deleted afterwards,
        // so each item then belongs only to a child.
        this.pushOrderService(new PushMessage().setType(OrderCommConstant.INT_ONE).setHsn(orderPO.getHsn())
                .setPushResult(JSONUtil.createObj().put("pOrder", orderPO.getOrderId()).toString()));

        //删除主单货物
        mockOrderItemMapper.deleteOrderItemById(orderPO.getOrderId());
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult orderService(ShipBO reqShipBO) {

        String qryOrderId = reqShipBO.getOrderId();
        Order order = checkOrder(qryOrderId, reqShipBO.getHsn());

        List<String> orderIdList = new LinkedList<>();
        // A parent order is shipped through its children, found by their pOrder field. Any other
        // order ships alone.
        if ("0".equals(order.getPOrder())) {
            //查询父订单的所有订单id
            Order pOrder = new Order();
            pOrder.setPOrder(qryOrderId);
            orderIdList = mockOrderMapper.selectOrderList(pOrder).stream().map(Order::getOrderId).collect(Collectors.toList());
        } else {
            orderIdList.add(qryOrderId);
        }

        for (String orderId : orderIdList) {

            OrderItem orderItem = new OrderItem();
            orderItem.setOrderId(orderId);

            // Each order is rechecked against the caller's hsn and must be confirmed. An
            // unconfirmed one ends the call, and by then earlier orders in the list have already
            // had their packages written.
            order = checkOrder(orderId, reqShipBO.getHsn());
            if (order.getSubmitState() != 1) {
                return AjaxResult.error(BusinessCode.ORDER_UNCONFIRMED.getMessage());
            }

            List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);

            List<ShipItem> insertItems = null;

            Ship ship = new Ship();
            Ship shipQry = new Ship();
            shipQry.setOrderId(orderId);
            List<Ship> ships = mockShipMapper.selectShipList(shipQry);
            List<String> shipIds = ships.stream().map(Ship::getPackageId).collect(Collectors.toList());
            List<ShipItem> shipItems = null;

            // Earlier packages of this order supply the already-shipped quantities. With no
            // packages, shipItems stays null.
            if (!CollectionUtils.isEmpty(shipIds)) {
                shipItems = mockShipItemMapper.selectShipItemByShipIds(shipIds);
            }

            /* 虚拟发货 */
            if (OrderCommConstant.INT_ZERO.equals(reqShipBO.getType())) {
                ship.setType("0");
                Map<String, Long> shipItemMap = new HashMap<>();
                if (!CollectionUtils.isEmpty(shipItems)) {
                    // Already-shipped quantities are summed per SKU, so several earlier packages
                    // for one SKU count together. The lookup below converts the order item's SKU
                    // id to a string to match these keys.
                    shipItemMap = shipItems.stream().collect(Collectors.toMap(ShipItem::getSkuId, ShipItem::getNum, (s, a) -> (s + a)));
                }
                List<ShipItem> insertAllShips = new ArrayList<>();
                for (Iterator<OrderItem> iterator = orderItems.iterator(); iterator.hasNext(); ) {
                    OrderItem next = iterator.next();
                    ShipItem shipItem = new ShipItem();
                    shipItem.setOrderId(next.getOrderId());
                    shipItem.setSkuId(next.getSkuId());
                    Long shipItemNumber = shipItemMap.get(Convert.toStr(next.getSkuId()));
                    if (!ObjectUtil.isEmpty(shipItemNumber)) {
                        // Only the unshipped remainder goes into the virtual package. For example,
                        // 5 ordered with 2 and 1 already shipped gives 2.
                        shipItem.setNum(next.getNum() - shipItemNumber);
                    } else {
                        shipItem.setNum(next.getNum());
                    }
                    insertAllShips.add(shipItem);
                }
                // Fully shipped lines drop out here. If none remain, no package, track or push is
                // written for this order.
                insertItems = insertAllShips.stream().filter(a -> a.getNum() > 0).collect(Collectors.toList());
            }

            /* 真实发货 */
            if (OrderCommConstant.INT_ONE.equals(reqShipBO.getType())) {
                // For a real shipment, shipConfirmCheck receives the order items, the requested
                // items and the earlier shipments, and its result is what gets shipped.
                insertItems = shipConfirmCheck(orderItems, reqShipBO.getShipItemS(), shipItems);
                ship.setType("1");
            }

            /* 统一处理发货信息 */

            String shipSn = OrderNoUtils.getNo();
            //录入物流信息
            if (!CollectionUtils.isEmpty(insertItems)) {

                // One package number links the ship record, its items, the track entry and the
                // push message. A request type other than 0 or 1 leaves insertItems null, so
                // nothing is written for that order.
                mockShipMapper.insertShip(ship.setPackageId(shipSn)
                        .setOrderId(orderId).setDeliveryTime(DateUtil.now())
                        .setDeliveryCode(OrderNoUtils.getWLNo())
                        .setDeliveryName("中通物流"));

                insertItems.forEach(te -> te.setPackageId(shipSn));
                mockShipItemMapper.insertShipItems(insertItems);

                //录入轨迹信息
                mockOrderMapper.insertOrderTrack(new OrderTrack().setPackageId(shipSn)
                        .setContent("示例园区B座").setOperator("测试员")
                        .setOrderId(orderId).setCarrier("申通快递")
                        .setMsgTime(new Date()));

                // JD-type pushes carry only the orderId, while other customers also receive the
                // packageId.
                if (HsnEnum.isJd(order.getHsn())) {
                    this.pushOrderService(new PushMessage().setType(OrderCommConstant.JD_PUSH_SHIP_SPLIT).setHsn(order.getHsn())
                            .setPushResult(JSONUtil.createObj().put("orderId", orderId).toString()));
                } else {
                    this.pushOrderService(new PushMessage().setType(OrderCommConstant.PUSH_SHIP_SPLIT).setHsn(order.getHsn())
                            .setPushResult(JSONUtil.createObj().put("packageId", shipSn).put("orderId", orderId).toString()));
                }
            }

        }
        // The message depends on how many orders were shipped, so a parent with a single child
        // reports like a plain order.
        return AjaxResult.success("成功", orderIdList.size() == 1 ? "订单发货成功" : "父订单统一发货成功");

    }


}
