/*
 * Implements OrderService. It creates, confirms and splits orders, records shipments and their
 * tracks, handles cancellation and delivery or rejection, after-sale service orders,
 * reconciliation and invoice applications. Order creation always runs through createOrder and
 * computePrice, which check each SKU against the product, limit and SPU tables and price every
 * line; OrderCommonInsert or submitOrder then writes the rows. Nearly every state change also
 * stores a PushMessage row, mostly through pushOrderService, and getPushMessage returns those rows
 * to the client by hsn and type. Behaviour branches on the request's hsn: HsnEnum.isJd clients use
 * jdOrderId and get their own response shapes and push types, and ids missing from the order table
 * are often looked up again in the activity order tables. A parent order is marked by pOrder "0",
 * and each child carries its parent's orderId in pOrder.
 */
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.CloseOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FJdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderIdByThirdOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessageBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrackBO;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import org.springframework.beans.BeanUtils;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.DlokOrRefuseOrderRspBo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.GoodsPriceAffirmBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.OrderNoSlipBO;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import java.math.RoundingMode;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeliveryItemsBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.JdOrderSplitBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderGoodBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageRspBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdBaseDataBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdorderDetailBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import java.util.concurrent.CompletableFuture;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InvoiceShipInfoBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import java.util.Arrays;
import javax.servlet.http.HttpServletResponse;
import cn.hutool.core.util.IdUtil;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterTakeReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesRspBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.po.OrderCustomer;
import com.quanovio.plugin.mock.api.order.po.OrderReturnware;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import java.util.Collections;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.order.bo.CancelServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.OrderShipItemInfoBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterSaleAuditReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemQryReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.bo.RspPage;
import com.quanovio.plugin.mock.api.order.bo.OrderDetailsBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.ConfirmReceivedReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListRspBO;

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

    /**
     * Shared cache that holds the invoice batches of one markId between calls of
     * invoiceApplyActivity, under the key Mock_MarkId_ followed by the markId, until the last
     * batch arrives.
     */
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

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Value("${order.product.after.take:}")
    private String orderProductAfterTake;

    @Value("${order.product.after.type:}")
    private String orderProductAfterType;

    /**
     * Largest number of inventory lines processInvoices puts on one invoice before it saves that
     * invoice and starts another; it defaults to 2 when order.invoiceInventory.size is not
     * configured. The check runs per order, so one order's lines are never split across invoices.
     */
    @Value("${order.invoiceInventory.size:2}")
    private Integer invoiceInventorySize;

    private static final double AMOUNT_COMPARE = 0.01;


    /**
     * Loads an order and returns it only when it exists and its hsn equals the given one. An empty
     * id, an empty hsn, an unknown order and an hsn mismatch all raise the same NO_ORDER
     * exception, so callers cannot tell these cases apart. The method never returns null.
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

    /**
     * Creates one order from either request form and returns its totals. Validation and pricing
     * run entirely in createOrder before anything is written, so a rejected order leaves no rows
     * behind. The order row is inserted first, then its items, which already carry the new
     * orderId. Tax is payPrice minus nakedPrice, and freight is always zero.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult submitOrder(FjdOrderReqBO fjdOrderReqBO, JdOrderReqBO jdOrderReqBO) {

        SubmitOrderResponseBO responseBO = new SubmitOrderResponseBO();
        // ObjectUtil.isEmpty treats a null first request as empty, which selects the second form.
        // Convert copies the fields it can map, but sku arrives as a JSON array string in the
        // second form and is parsed into OrderItemBO entries separately.
        if (ObjectUtil.isEmpty(fjdOrderReqBO)) {
            fjdOrderReqBO = Convert.convert(FjdOrderReqBO.class, jdOrderReqBO);
            // An empty sku string is rejected before parsing, so this path never creates an order
            // without items.
            if (StringUtils.isEmpty(jdOrderReqBO.getSku())) {
                return AjaxResult.error("该订单未选择商品！");
            }
            fjdOrderReqBO.setSku(JSON.parseArray(jdOrderReqBO.getSku(), OrderItemBO.class));
        }
        OrderCreateTo createTo;
        // createOrder throws one ZTBusinessException that lists every invalid SKU. Catching it
        // here turns that message into the error result. Because nothing has been written yet,
        // skipping the transaction rollback loses nothing.
        try {
            createTo = createOrder(fjdOrderReqBO);
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }

        //存入迷你商城订单
        Order mallOrder = createTo.getOrder();
        // Inserted before the items. createOrder already stamped this orderId on every
        // OrderItemBO, so the items link to this row.
        mockOrderMapper.insertOrder(mallOrder);

        List<OrderItemBO> skuListInsertAll = createTo.getOrderItems();

        if (!CollectionUtils.isEmpty(skuListInsertAll)) {
            // The item BOs become OrderItem rows through a JSON round trip, which copies
            // properties with matching names. Fields that exist only on the BO are not carried
            // over.
            List<OrderItem> orderItems = JSON.parseArray(JSON.toJSONString(skuListInsertAll), OrderItem.class);
            mockOrderItemMapper.insertOrderItems(orderItems);
        }

        responseBO.setSku(skuListInsertAll);
        responseBO.setOrderId(mallOrder.getOrderId());
        responseBO.setJdOrderId(mallOrder.getOrderId());
        // Example: two units at 113.00 with a 13 percent tax rate give payPrice 226.00 and
        // nakedPrice 200.00, that is 100.00 per unit times 2. orderTaxPrice is then 26.00.
        responseBO.setOrderPrice(createTo.getPayPrice());
        responseBO.setOrderNakedPrice(createTo.getNakedPrice());
        responseBO.setOrderTaxPrice(createTo.getPayPrice().subtract(createTo.getNakedPrice()));
        responseBO.setFreight(BigDecimal.ZERO);

        // The response becomes a map so that one of the two id keys can be removed; both keys hold
        // the same order number. isJd clients keep only jdOrderId and get code 0001. All other
        // clients keep only orderId and get the standard success result.
        Map<String, Object> stringObjectMap = BeanUtil.beanToMap(responseBO);
        //京东类客户只返回 jdOrderId
        if (HsnEnum.isJd(mallOrder.getHsn())) {
            stringObjectMap.remove("orderId");
            return new AjaxResult("0001", "下单成功", stringObjectMap, true);
        }
        stringObjectMap.remove("jdOrderId");
        return AjaxResult.success(stringObjectMap);
    }

    /**
     * Confirms a created order by setting submitState 1, and for isJd, SNM and SN clients with
     * items it also decides whether to split. Parents (pOrder "0") and orders that are already
     * confirmed are refused with LESS_THAN. Every change to the order itself is collected in
     * orderUP and written by one update after orderSplit. A failing split therefore leaves the
     * order unconfirmed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult confirmOrder(ConfirmOrderBO confirmOrderReqBO) {
        //京东类客户以 jdOrderId 作为订单号
        if (HsnEnum.isJd(confirmOrderReqBO.getHsn()) && !StringUtils.isEmpty(confirmOrderReqBO.getJdOrderId())) {
            confirmOrderReqBO.setOrderId(confirmOrderReqBO.getJdOrderId());
        }
        String orderId = confirmOrderReqBO.getOrderId();

        Order order = checkOrder(orderId, confirmOrderReqBO.getHsn());

        if (!StringUtils.isEmpty(order.getPOrder()) && "0".equals(order.getPOrder())) {
            //当前为父单
            return AjaxResult.error(BusinessCode.LESS_THAN.getMessage());
        }
        if (!ObjectUtil.isEmpty(order.getSubmitState()) && OrderCommConstant.INT_ONE.equals(order.getSubmitState())) {
            //当前订单已经确认
            return AjaxResult.error(BusinessCode.LESS_THAN.getMessage());
        }

        Order orderUP = new Order();
        orderUP.setId(order.getId());
        orderUP.setSubmitState(OrderCommConstant.INT_ONE);
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderId(orderId);
        List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);
        // The stored rows become OrderItemBO objects through a JSON round trip, because orderSplit
        // passes them straight to createOrder as request items.
        List<OrderItemBO> selOrderItem = JSON.parseArray(JSON.toJSONString(orderItems), OrderItemBO.class);
        try {
            // A split is only considered when the order has items and the client is isJd, SNM or
            // SN; other clients are confirmed without changes to orderType or type. The last
            // argument selects the split rule: true when hsn is the SNM or SN code, false
            // otherwise.
            if (!CollectionUtils.isEmpty(selOrderItem) &&
                    (HsnEnum.isJd(confirmOrderReqBO.getHsn())
                            || confirmOrderReqBO.getHsn().equals(HsnEnum.SNM.getCode())
                            || confirmOrderReqBO.getHsn().equals(HsnEnum.SN.getCode()))) {
                //按客户类型判断是否拆单
                this.orderSplit(selOrderItem, order, orderUP, confirmOrderReqBO.getHsn().equals(HsnEnum.SNM.getCode())
                        || confirmOrderReqBO.getHsn().equals(HsnEnum.SN.getCode()));
            }
        } catch (Exception e) {
            // Catching the exception would otherwise let the transaction commit. Marking it
            // rollback-only undoes the child orders, items and push messages that orderSplit had
            // written before it failed, while the caller still receives an error result.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return AjaxResult.error(e.getMessage());
        }

        // updateOrder returns the number of affected rows; zero means no row with this id was
        // changed, and the confirmation is reported as failed.
        int isOderOk = mockOrderMapper.updateOrder(orderUP);
        if (isOderOk > OrderCommConstant.INT_ZERO) {
            return new AjaxResult("0003", "确认下单成功", true, true);
        } else {
            return AjaxResult.error("确认订单失败");
        }

    }

    /**
     * Decides how a confirmed order splits and writes any child orders; changes to the original go
     * into orderUP, which the caller writes. With one item nothing is split. With several items,
     * SN clients get two children: the first item alone, and all the rest. Other clients get one
     * child of factory-shipped items and one of the rest. If every item falls into one group,
     * nothing is split and only orderType and type change. After a real split the original is
     * turned into a parent.
     */
    public void orderSplit(List<OrderItemBO> orBOS, Order orderPO, Order orderUP, Boolean isSN) {
        // The list is never empty here, since the caller checks that first, so get(0) is the only
        // item.
        if (orBOS.size() < 2) {
            //单商品 无需拆单 判断是否为工厂供货
            if (!isSN) {
                // An SPU with isFactoryShip 1 maps to orderType 5, and any other value maps to 1.
                // The grouped split below and isFactoryShip rely on the same mapping.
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
                FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(orderPO, FjdOrderReqBO.class);
                fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
                fjdOrderReqBO.setPOrder(orderPO.getOrderId());
                if (i == OrderCommConstant.INT_ZERO) {

                    fjdOrderReqBO.setSku(CollUtil.sub(orBOS, OrderCommConstant.INT_ZERO, OrderCommConstant.INT_ONE));
                    OrderCreateTo createTo = createOrder(fjdOrderReqBO);
                    // Children get type 2 and the parent later gets type 1, so type distinguishes
                    // them in the same way pOrder does.
                    createTo.getOrder().setType(2);
                    // createOrder validates and prices the child's SKUs again against the current
                    // product tables. A SKU that became invalid after submission therefore makes
                    // the split throw, and confirmOrder rolls everything back.
                    OrderCommonInsert(createTo);
                } else {

                    fjdOrderReqBO.setSku(CollUtil.sub(orBOS, i, orBOS.size()));
                    OrderCreateTo createTo = createOrder(fjdOrderReqBO);
                    createTo.getOrder().setType(2);
                    OrderCommonInsert(createTo);
                }
            }
        } else {
            // Items are grouped by their SPU's isFactoryShip flag, keeping request order within
            // each group.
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
            // When all items land in one group, no child is created. The original keeps its items,
            // gets orderType 1 or 5 and type INT_TOW, and returns before the parent marking below.
            if (factoryItem.isEmpty()) {
                orderUP.setOrderType(1);
                orderUP.setType(OrderCommConstant.INT_TOW);
                return;
            } else if (jdItem.isEmpty()) {
                orderUP.setOrderType(5);
                orderUP.setType(OrderCommConstant.INT_TOW);
                return;
            }

            // Both children are built from the same request object; only sku is swapped between
            // the two createOrder calls. Each call generates a fresh orderId and stamps it on the
            // items it receives, so the two children get separate numbers.
            FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(orderPO, FjdOrderReqBO.class);
            fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
            fjdOrderReqBO.setPOrder(orderPO.getOrderId());
            fjdOrderReqBO.setSku(factoryItem);
            OrderCreateTo createTo = createOrder(fjdOrderReqBO);
            createTo.getOrder().setType(2);
            // The factory child gets orderType 5 and the other child gets orderType 1, the same
            // values the single-item branch uses.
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
        orderUP.setType(OrderCommConstant.INT_ONE);

        // Push type 1 announces the split; its payload carries only the parent's orderId under
        // pOrder.
        this.pushOrderService(new PushMessage().setType(OrderCommConstant.INT_ONE).setHsn(orderPO.getHsn())
                .setPushResult(JSONUtil.createObj().put("pOrder", orderPO.getOrderId()).toString()));

        //删除主单货物
        mockOrderItemMapper.deleteOrderItemById(orderPO.getOrderId());
    }


    /**
     * Records shipments for one order, or for every child of a parent. Type 0 ships everything
     * that has not been shipped yet; type 1 ships requested quantities after shipConfirmCheck
     * limits them. Each order that gets items receives one Ship row with a new package id, its
     * ShipItem rows, one track and one push message. An unconfirmed order returns an error result
     * instead of throwing, so shipments already written for earlier children in this call are
     * kept.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult orderService(ShipBO reqShipBO) {

        String qryOrderId = reqShipBO.getOrderId();
        Order order = checkOrder(qryOrderId, reqShipBO.getHsn());

        List<String> orderIdList = new LinkedList<>();
        // A parent is shipped through its children, because orderIdList becomes every order whose
        // pOrder is the requested id. A parent without children yields an empty list, and nothing
        // is written.
        if ("0".equals(order.getPOrder())) {
            //查询父订单的所有订单id
            Order pOrder = new Order();
            pOrder.setPOrder(qryOrderId);
            orderIdList = mockOrderMapper.selectOrderList(pOrder).stream().map(Order::getOrderId).collect(Collectors.toList());
        } else {
            orderIdList.add(qryOrderId);
        }

        // Collects the SKUs of children visited during a type-1 shipment of a parent, for the
        // check after the loop.
        Set<String> childSkuIds = new HashSet<>();
        for (String orderId : orderIdList) {

            OrderItem orderItem = new OrderItem();
            orderItem.setOrderId(orderId);

            // Each id is checked again against the request's hsn, so a child with another hsn
            // raises NO_ORDER. The submitState test that follows needs that value to be set.
            order = checkOrder(orderId, reqShipBO.getHsn());
            if (order.getSubmitState() != 1) {
                return AjaxResult.error(BusinessCode.ORDER_UNCONFIRMED.getMessage());
            }

            List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);

            List<ShipItem> insertItems = null;

            Ship ship = new Ship();
            Ship shipQry = new Ship();
            shipQry.setOrderId(orderId);
            // Earlier shipments of this order are found through the package ids of its Ship rows.
            // shipItems stays null when there are none, which both branches below treat as nothing
            // shipped yet.
            List<Ship> ships = mockShipMapper.selectShipList(shipQry);
            List<String> shipIds = ships.stream().map(Ship::getPackageId).collect(Collectors.toList());
            List<ShipItem> shipItems = null;

            if (!CollectionUtils.isEmpty(shipIds)) {
                shipItems = mockShipItemMapper.selectShipItemByShipIds(shipIds);
            }

            /* 虚拟发货 */
            if (OrderCommConstant.INT_ZERO.equals(reqShipBO.getType())) {
                // Type 0 ships, per SKU, the ordered quantity minus everything already shipped.
                // Example: 5 ordered and packages of 2 and 1 already shipped give a map entry of 3
                // and a new line of 2. A fully shipped SKU gives 0 and is filtered out below, so
                // an order with nothing left gets no Ship row.
                ship.setType("0");
                Map<String, Long> shipItemMap = new HashMap<>();
                if (!CollectionUtils.isEmpty(shipItems)) {
                    // The merge function adds values together, so several packages of one SKU
                    // collapse into one shipped total.
                    shipItemMap = shipItems.stream().collect(Collectors.toMap(ShipItem::getSkuId, ShipItem::getNum, (s, a) -> (s + a)));
                }
                List<ShipItem> insertAllShips = new ArrayList<>();
                for (Iterator<OrderItem> iterator = orderItems.iterator(); iterator.hasNext(); ) {
                    OrderItem next = iterator.next();
                    ShipItem shipItem = new ShipItem();
                    shipItem.setOrderId(next.getOrderId());
                    shipItem.setSkuId(next.getSkuId());
                    // The order item's SKU id is converted to a string so that it matches the
                    // map's keys, which come from ShipItem skuId.
                    Long shipItemNumber = shipItemMap.get(Convert.toStr(next.getSkuId()));
                    if (!ObjectUtil.isEmpty(shipItemNumber)) {
                        shipItem.setNum(next.getNum() - shipItemNumber);
                    } else {
                        shipItem.setNum(next.getNum());
                    }
                    insertAllShips.add(shipItem);
                }
                insertItems = insertAllShips.stream().filter(a -> a.getNum() > 0).collect(Collectors.toList());
            }

            /* 真实发货 */
            if (OrderCommConstant.INT_ONE.equals(reqShipBO.getType())) {
                // For a real shipment, shipConfirmCheck receives the order items, the requested
                // items (for a child of a split parent, only those whose SKU it holds) and the
                // earlier shipments, and its result is what gets shipped.
                List<ShipItemBO> reqItems = reqShipBO.getShipItemS();
                // qryOrderId differs from orderId only while the loop walks the children of a
                // parent. A child that holds none of the requested SKUs is skipped with continue
                // and gets no Ship row, track or push message.
                if (!qryOrderId.equals(orderId) && reqItems != null) {
                    List<String> skuIds = orderItems.stream().map(OrderItem::getSkuId).collect(Collectors.toList());
                    childSkuIds.addAll(skuIds);
                    reqItems = reqItems.stream().filter(r -> skuIds.contains(r.getSkuId())).collect(Collectors.toList());
                    if (reqItems.isEmpty()) {
                        continue;
                    }
                }
                // shipConfirmCheck throws when the request is empty, when a SKU is not on this
                // order, or when shipped plus requested would exceed the ordered quantity. It
                // returns lines carrying only the quantities requested now.
                insertItems = shipConfirmCheck(orderItems, reqItems, shipItems);
                ship.setType("1");
            }

            /* 统一处理发货信息 */

            String shipSn = OrderNoUtils.getNo();
            //录入物流信息
            if (!CollectionUtils.isEmpty(insertItems)) {

                mockShipMapper.insertShip(ship.setPackageId(shipSn)
                        .setOrderId(orderId).setDeliveryTime(DateUtil.now())
                        .setDeliveryCode(OrderNoUtils.getWLNo())
                        .setDeliveryName("中通物流"));

                // The package id is set on every line before the batch insert, so each ShipItem
                // links back to the Ship row inserted just above.
                insertItems.forEach(te -> te.setPackageId(shipSn));
                mockShipItemMapper.insertShipItems(insertItems);

                //录入轨迹信息
                mockOrderMapper.insertOrderTrack(new OrderTrack().setPackageId(shipSn)
                        .setContent("示例园区B座").setOperator("测试员")
                        .setOrderId(orderId).setCarrier("申通快递")
                        .setMsgTime(new Date()));

                // isJd clients get a JD_PUSH_SHIP_SPLIT message carrying only orderId; all others
                // get PUSH_SHIP_SPLIT with both packageId and orderId.
                if (HsnEnum.isJd(order.getHsn())) {
                    this.pushOrderService(new PushMessage().setType(OrderCommConstant.JD_PUSH_SHIP_SPLIT).setHsn(order.getHsn())
                            .setPushResult(JSONUtil.createObj().put("orderId", orderId).toString()));
                } else {
                    this.pushOrderService(new PushMessage().setType(OrderCommConstant.PUSH_SHIP_SPLIT).setHsn(order.getHsn())
                            .setPushResult(JSONUtil.createObj().put("packageId", shipSn).put("orderId", orderId).toString()));
                }
            }

        }
        // A requested SKU that no child order holds is rejected as an unknown order.
        if (!childSkuIds.isEmpty() && reqShipBO.getShipItemS().stream().anyMatch(r -> !childSkuIds.contains(r.getSkuId()))) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        // The message depends on how many ids were walked, so a parent with exactly one child
        // reports the single-order text.
        return AjaxResult.success("成功", orderIdList.size() == 1 ? "订单发货成功" : "父订单统一发货成功");

    }



    /**
     * Turns any list whose elements have skuId and num (order items, requested lines or ship
     * items) into ShipItemBO entries, summing num per skuId. Example: A:2, B:1, A:3 becomes A:5
     * and B:1. The JSON round trip creates new objects, so mutating the first entry of a group
     * never changes the caller's list. Output order follows the grouping map, not the input.
     */
    private List<ShipItemBO> mergeShip(Object t) {
        List<ShipItemBO> itemBOList = JSON.parseArray(JSON.toJSONString(t), ShipItemBO.class);
        List<ShipItemBO> objectList = new ArrayList<>();
        Map<String, List<ShipItemBO>> collect = itemBOList.stream().collect(Collectors.groupingBy(ShipItemBO::getSkuId));
        for (String key : collect.keySet()) {
            List<ShipItemBO> shipItemBOS = collect.get(key);
            if (shipItemBOS.size() > 1) {
                Long number = 0L;
                ShipItemBO shipItemBO = shipItemBOS.get(0);
                for (ShipItemBO itemBO : shipItemBOS) {
                    number = itemBO.getNum() + number;
                }
                shipItemBO.setNum(number);
                objectList.add(shipItemBO);
            } else {
                ShipItemBO shipItemBO = shipItemBOS.get(0);
                objectList.add(shipItemBO);
            }
        }

        return objectList;
    }

    // 添加推送消息
    public void pushOrderService(PushMessage pushMessage) {
        // Stamps the current time and inserts the message; callers have set type, hsn and the JSON
        // pushResult. Every message written here can later be read back through getPushMessage.
        pushMessage.setTime(new Date());
        mockPushMessageMapper.insert(pushMessage);
    }

    // 订单发货校验
    public List<ShipItem> orderServiceCheck(List<OrderItem> orderItems, ShipBO shipBO) {
        // Checks that a request lists the order's SKUs with exactly their ordered quantities, and
        // returns the request lines as ShipItem rows. A null request, an empty line list, a
        // different number of lines and a quantity mismatch all raise the same 参数为空 message.
        if (StringUtils.isNull(shipBO)) {
            throw new ZTBusinessException("参数为空");
        }

        if (CollectionUtils.isEmpty(shipBO.getShipItemS())) {
            throw new ZTBusinessException("参数为空");
        }

        // Only the list lengths are compared here; the loop below compares quantities for SKUs
        // that appear on both sides.
        if (orderItems.size() != shipBO.getShipItemS().size()) {
            throw new ZTBusinessException("参数为空");
        }

        orderItems.forEach(s -> {
            for (ShipItemBO shipItem : shipBO.getShipItemS()) {
                if (s.getSkuId().equals(shipItem.getSkuId())) {
                    if (!s.getNum().equals(shipItem.getNum())) {
                        throw new ZTBusinessException("参数为空");
                    }
                }
            }
        });
        List<ShipItem> items = new ArrayList<>();
        for (ShipItemBO shipItem : shipBO.getShipItemS()) {
            items.add(BeanUtil.toBean(shipItem, ShipItem.class));
        }

        return items;
    }

    /**
     * total   总供应单
     * receive  收到的供应单数量
     * compare   发货计数表item
     */
    public List<ShipItem> shipConfirmCheck(List<OrderItem> total, List<ShipItemBO> receive, List<ShipItem> compare) {
        // Validates a type-1 shipment against the order and its earlier shipments. All three lists
        // are merged per SKU first, so repeated request lines for one SKU count together. Each
        // requested SKU must be on the order, and shipped plus requested must not exceed ordered.
        // Example: ordered 10 and shipped 6 means a request of 3 passes (9 ≤ 10) and returns a
        // line of 3, while a request of 5 fails with SEND_EXCEED_SUM.
        if (CollectionUtils.isEmpty(total)) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        // With no earlier shipments, every SKU starts from zero shipped.
        if (CollectionUtils.isEmpty(compare)) {
            compare = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(receive)) {
            throw new ZTBusinessException("参数为空");
        }
        List<ShipItemBO> totalMerge = mergeShip(total);
        List<ShipItemBO> receiveMerge = mergeShip(receive);
        List<ShipItemBO> compareMerge = mergeShip(compare);

        // toMap needs unique keys, and merging first guarantees one entry per SKU; without the
        // merge, a repeated SKU would make toMap throw IllegalStateException.
        Map<String, Long> compareMap = compareMerge.stream().collect(Collectors.toMap(ShipItemBO::getSkuId, ShipItemBO::getNum));
        Map<String, Long> totalMap = totalMerge.stream().collect(Collectors.toMap(ShipItemBO::getSkuId, ShipItemBO::getNum));

        List<ShipItem> ShipItemChecks = new ArrayList<>();

        for (ShipItemBO shipItemBO : receiveMerge) {
            ShipItem shipItem = new ShipItem();
            shipItem.setSkuId(shipItemBO.getSkuId());
            shipItem.setOrderId(total.get(0).getOrderId());
            String key = shipItemBO.getSkuId();
            Long tLong = totalMap.get(key);
            Long cLong = compareMap.get(key);

            if (ObjectUtil.isEmpty(tLong)) {
                //表明这个sku没码对上
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            Long shipNumber = null;
            if (ObjectUtil.isNotEmpty(cLong)) {
                //对比不为空，将新请求的数量和这条数据比较
                shipNumber = shipItemBO.getNum() + cLong;
            } else {
                shipNumber = shipItemBO.getNum();
            }
            if (shipNumber > tLong) {
                //表明这个sku 累计超过 总释放数量
                throw new ZTBusinessException(BusinessCode.SEND_EXCEED_SUM.getMessage());
            }
            // The line carries only the quantity requested now; the cumulative value served only
            // for the limit check. Every line gets the order id of the first order item.
            shipItem.setNum(shipItemBO.getNum());
            ShipItemChecks.add(shipItem);
        }
        return ShipItemChecks;
    }

    /**
     * 取消订单
     *
     * @param closeOrderReqBO
     * @return
     */
    @Override
    public AjaxResult cancel(CloseOrderReqBO closeOrderReqBO) {
        // For isJd clients a non-empty jdOrderId replaces orderId before the lookup.
        if(HsnEnum.isJd(closeOrderReqBO.getHsn()) && !StringUtils.isEmpty(closeOrderReqBO.getJdOrderId())){
            closeOrderReqBO.setOrderId(closeOrderReqBO.getJdOrderId());
        }
        // Unlike checkOrder, this lookup needs only the order to exist; the request's hsn is not
        // compared.
        Order order = mockOrderMapper.selectOrderByOrderId(closeOrderReqBO.getOrderId());
        if (order == null) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        // 两种情况可以取消
        if ((order.getSubmitState() == 0 && order.getStatus() == 1)
                || (order.getSubmitState() == 1 && order.getStatus() == 1 && Boolean.TRUE.equals(closeOrderReqBO.getIsMockPlatform()))) {
            //修改订单状态
            Order orderPO = new Order();
            // Reached only for status 1, with either submitState 0, or submitState 1 and
            // isMockPlatform true; any other combination, including an order that is already
            // cancelled, returns ORDER_STATUS_ERROR. The new status INT_FOUR is the one
            // getOrderInfoByOrderId reports as orderState 0.
            orderPO.setStatus(OrderCommConstant.INT_FOUR);
            orderPO.setId(order.getId());
            mockOrderMapper.updateOrder(orderPO);

            //添加推送消息
            JSONObject jsonObject = new JSONObject();
            // Only calls with isMockPlatform true store an ORDER_CANCEL push, with the reason 手动取消
            // and cancelType 1; a cancel without that flag writes no message.
            if (Boolean.TRUE.equals(closeOrderReqBO.getIsMockPlatform())) {
                jsonObject.put("orderId", closeOrderReqBO.getOrderId());
                jsonObject.put("cancelReason", "手动取消");
                jsonObject.put("cancelType", 1);
                pushOrderService(new PushMessage().setType(PushTypeEnum.ORDER_CANCEL.getType()).setHsn(order.getHsn()).setPushResult(jsonObject.toString()));
            }
        } else {
            return AjaxResult.error(BusinessCode.ORDER_STATUS_ERROR.getMessage());

        }

        return AjaxResult.success("订单取消成功");

    }

    /**
     * 取消订单申请
     *
     * @param closeOrderReqBO
     * @return
     */
    @Override
    public AjaxResult cancelSendOrderConfirm(CloseOrderReqBO closeOrderReqBO) {
        // Handles a request to cancel a confirmed order before shipping. CANCEL_FLAG_OK moves a
        // confirmed status-1 order to INT_FIVE, the state cancelAudit later resolves.
        // CANCEL_FLAG_NO moves an INT_FIVE order back to INT_ONE. Any other flag returns an error,
        // and neither path stores a push message. For isJd clients a non-empty jdOrderId replaces
        // orderId first.
        if(HsnEnum.isJd(closeOrderReqBO.getHsn()) && !StringUtils.isEmpty(closeOrderReqBO.getJdOrderId())){
            closeOrderReqBO.setOrderId(closeOrderReqBO.getJdOrderId());
        }

        // 发货前取消申请，申请
        if (OrderCommConstant.CANCEL_FLAG_OK.equals(closeOrderReqBO.getCancelFlag())) {
            Order order = mockOrderMapper.selectOrderByOrderId(closeOrderReqBO.getOrderId());
            if (order == null) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            //订单状态为待发货，才能取消
            if (!(order.getSubmitState() == 1 && order.getStatus() == 1)) {
                return AjaxResult.error(BusinessCode.ORDER_STATUS_ERROR.getMessage());
            }
            // 更新订单状态为 5、发货中申请取消
            Order orderPO = new Order();
            orderPO.setStatus(OrderCommConstant.INT_FIVE);
            orderPO.setId(order.getId());
            mockOrderMapper.updateOrder(orderPO);
            return AjaxResult.success("发货前取消申请成功");
        } else if (OrderCommConstant.CANCEL_FLAG_NO.equals(closeOrderReqBO.getCancelFlag())) {
            Order order = mockOrderMapper.selectOrderByOrderId(closeOrderReqBO.getOrderId());
            if (order == null) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            //订单状态为 5 申请取消，才能取消
            if (!order.getStatus().equals(OrderCommConstant.INT_FIVE)) {
                return AjaxResult.error(BusinessCode.ORDER_STATUS_ERROR.getMessage());
            }
            // 更新订单状态改为 1、待发货
            Order orderPO = new Order();
            orderPO.setStatus(OrderCommConstant.INT_ONE);
            orderPO.setId(order.getId());
            mockOrderMapper.updateOrder(orderPO);
        } else {
            return AjaxResult.error("cancelFlag异常");
        }
        // Only the reject path reaches this line; the apply path has already returned its own
        // message.
        return AjaxResult.success("申请取消订单驳回成功");
    }

    /**
     * 根据第三方订单号查询平台订单号
     *
     * @param orderIdByThirdOrderBO
     * @return
     */
    @Override
    public AjaxResult selectOrderIdByThirdOrder(OrderIdByThirdOrderBO orderIdByThirdOrderBO) {
        // Looks up orders by thirdOrder and returns the orderId of the first row the mapper gives
        // back; no match throws NO_ORDER.
        String thirdOrder = orderIdByThirdOrderBO.getThirdOrder();
        Order order = new Order();
        order.setThirdOrder(thirdOrder);
        List<Order> orders = mockOrderMapper.selectOrderList(order);
        if (!CollectionUtils.isEmpty(orders)) {
            Order orderVO = orders.get(OrderCommConstant.INT_ZERO);
            return AjaxResult.success("查询成功", orderVO.getOrderId());
        } else {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
    }

    /**
     * Returns tracking records by order (type 1) or by package (type 2). For type 2 the request's
     * orderId field is read as a package id. isJd clients are always forced to type 1 and use
     * jdOrderId when it is given. Any type other than 1 or 2 finds no records and returns NO_ORDER
     * with its code.
     */
    @Override
    public AjaxResult orderTrack(ConfirmOrderBO confirmOrderReqBO) {
        if(HsnEnum.isJd(confirmOrderReqBO.getHsn()))   {
            if(!StringUtils.isEmpty(confirmOrderReqBO.getJdOrderId())){
                confirmOrderReqBO.setOrderId(confirmOrderReqBO.getJdOrderId());
            }
            confirmOrderReqBO.setType(OrderCommConstant.INT_ONE);
        }

        List<OrderTrack> orderTracks = null;
        // A missing type defaults to 1, so clients that are not isJd also query by order unless
        // they ask for packages.
        if (ObjectUtil.isEmpty(confirmOrderReqBO.getType())) {
            confirmOrderReqBO.setType(OrderCommConstant.INT_ONE);
        }
        if (OrderCommConstant.INT_ONE.equals(confirmOrderReqBO.getType())) {
            orderTracks = mockOrderMapper.selectOrderTask(confirmOrderReqBO.getOrderId());
        } else if (OrderCommConstant.INT_TOW.equals(confirmOrderReqBO.getType())) {
            orderTracks = mockOrderMapper.selectOrderTaskBypackageId(confirmOrderReqBO.getOrderId());
        }

        if (!CollectionUtils.isEmpty(orderTracks)) {
            if(HsnEnum.isJd(confirmOrderReqBO.getHsn())){
                JdOrderTrackRspBO jdOrderTrackRspBO = new JdOrderTrackRspBO();
                List<OrderTrackBO> orderTrackBOS = new ArrayList<>();
                List<JdOrderTrackRspBO.WaybillCode> waybillCodes = new ArrayList<>();
                for(OrderTrack orderTrack : orderTracks) {
                    OrderTrackBO orderTrackBO = new OrderTrackBO();
                    // Copies same-named readable properties from the track into the BO; each track
                    // also becomes one waybill entry with parentId "0" and the track's package id.
                    BeanUtils.copyProperties(orderTrack, orderTrackBO);
                    JdOrderTrackRspBO.WaybillCode waybillCode = new JdOrderTrackRspBO.WaybillCode();
                    waybillCode.setOrderId(orderTrack.getOrderId());
                    waybillCode.setCarrier(orderTrack.getCarrier());
                    waybillCode.setParentId("0");
                    waybillCode.setDeliveryOrderId(orderTrack.getPackageId());
                    orderTrackBOS.add(orderTrackBO);
                    waybillCodes.add(waybillCode);
                }
                jdOrderTrackRspBO.setOrderTrack(orderTrackBOS);
                jdOrderTrackRspBO.setWaybillCode(waybillCodes);
                jdOrderTrackRspBO.setJdOrderId(confirmOrderReqBO.getOrderId());
                return AjaxResult.success(jdOrderTrackRspBO);
            } else {
                FJdOrderTrackRspBO fJdOrderTrackRspBO = new FJdOrderTrackRspBO();
                // Clients that are not isJd get all tracks copied by JSON round trip, plus a
                // single waybill entry built from the first track's carrier and a fixed delivery
                // order id; the requested type is echoed back.
                fJdOrderTrackRspBO.setOrderTrack(JSONArray.parseArray(JSON.toJSONString(orderTracks), OrderTrackBO.class));
                fJdOrderTrackRspBO.setOrderId(confirmOrderReqBO.getOrderId());
                FJdOrderTrackRspBO.WaybillCode waybillCode = new FJdOrderTrackRspBO.WaybillCode();
                waybillCode.setCarrier(orderTracks.get(0).getCarrier());
                waybillCode.setDeliveryOrderId("78797925387709");
                fJdOrderTrackRspBO.setWaybillCode(waybillCode);
                fJdOrderTrackRspBO.setType(confirmOrderReqBO.getType());
                return AjaxResult.success(fJdOrderTrackRspBO);
            }

        } else {
            return AjaxResult.error(BusinessCode.NO_ORDER.getCode(), BusinessCode.NO_ORDER.getMessage());
        }
    }

    /**
     * 订单完成
     *
     * @param confirmOrderReqBO
     * @return
     */
    @Override
    public AjaxResult orderCompletion(ConfirmOrderBO confirmOrderReqBO) {
        // Sets the order's status to INT_THREE by id without checking the current status. An empty
        // orderId or an unknown order returns NO_ORDER, and no push message is stored.
        String orderId = confirmOrderReqBO.getOrderId();
        if (StringUtils.isNotEmpty(orderId)) {
            Order order = mockOrderMapper.selectOrderByOrderId(orderId);
            if (order == null) {
                return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
            }
            //跟新订单状态
            Order orderPO = new Order();
            orderPO.setId(order.getId());
            orderPO.setStatus(OrderCommConstant.INT_THREE);
            mockOrderMapper.updateOrder(orderPO);
        } else {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        return AjaxResult.success();
    }

    @Override
    public AjaxResult getPushMessage(PushMessagerReqBO rsqBO) {
        // Returns the stored messages that queryAllByLimit matches for the request's hsn and type.
        // Each message is copied into the response BO by JSON round trip, and its pushResult text
        // is parsed into a map under result, so callers receive the payload as an object rather
        // than a string.
        PushMessage pushMessage = new PushMessage();
        pushMessage.setHsn(rsqBO.getHsn());
        pushMessage.setType(rsqBO.getType());
        List<PushMessage> pushMessages = mockPushMessageMapper.queryAllByLimit(pushMessage);
        List<PushMessagerRspBO> rspPushMessagerListBO = new ArrayList<>();
        pushMessages.forEach(e -> {
            PushMessagerRspBO updateR = JSONObject.parseObject(JSON.toJSONString(e), PushMessagerRspBO.class);
            updateR.setResult((Map) JSONObject.parseObject(e.getPushResult(), new HashMap<>().getClass()));
            rspPushMessagerListBO.add(updateR);
        });
        return AjaxResult.success(rspPushMessagerListBO);
    }

    /**
     * Stores a push message built from the BO, with pushResult holding only pOrder and orderType.
     * The BO's own time is used, because this path inserts directly instead of calling
     * pushOrderService. A zero insert count throws ORDER_ADD_ERROR; when jdOrderSplit calls this,
     * that exception also undoes the children it inserted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RspBaseBO DeliveredStatusUpdate(PushMessageBO pushMessageBO) {
        PushMessage pushMessage = BeanUtil.toBean(pushMessageBO, PushMessage.class);
        pushMessage.setPushResult(JSONUtil.createObj().put("pOrder", pushMessageBO.getPOrder()).put("orderType", pushMessageBO.getOrderType()).toString());
        int i = mockPushMessageMapper.insert(pushMessage);
        if (i == OrderCommConstant.INT_ZERO) {
            throw new ZTBusinessException(BusinessCode.ORDER_ADD_ERROR.getMessage());
        }
        RspBaseBO rspBaseBO = new RspBaseBO();
        rspBaseBO.setCode("0");
        return rspBaseBO;
    }

    /**
     * Deletes the push messages the mapper matches for the request; a zero count, including when
     * nothing matched, returns MESSAGE_DELETE_ERROR.
     */
    @Override
    public AjaxResult delete(DeletePushMessageReqBO deletePushMessageReqBO) {
        if (mockPushMessageMapper.delete(deletePushMessageReqBO) > OrderCommConstant.INT_ZERO) {
            return AjaxResult.success();
        } else {
            return AjaxResult.error(BusinessCode.MESSAGE_DELETE_ERROR.getMessage());
        }
    }

    /**
     * Builds the detail response for one order. Order fields are copied by JSON round trip, every
     * item is priced again from its SPU tax rate, price and tax are totalled, and status is mapped
     * to jdOrderState. For isJd orders with exactly one package it also reports that package's
     * item status. The parent view in qrySubOrder calls this once per child.
     */
    public OrderNoSlipBO getOrderInfoByOrderId(Order order) {
        OrderNoSlipBO orderNoSlipBO = JSON.parseObject(JSON.toJSONString(order), OrderNoSlipBO.class);
        // orderState is 0 only for status 4; every other status, including the pending-cancel
        // status 5, reports 1.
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
            // Each item needs its SKU row and then its SPU row to get the tax rate; the stored
            // skuId must be numeric for Long.parseLong.
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(item.getSkuId()));
            ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
            // The unit price is rounded to 2 places before multiplying. Example: 10.00 at tax 13
            // and 3 units gives 10 / 1.13 = 8.85, times 3 = 26.55 naked, 30.00 gross and 3.45 tax.
            BigDecimal nakedPrice = item.getPrice().divide(BigDecimal.valueOf(spuPo.getTax() * 0.01 + 1), 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(item.getNum())).setScale(2, RoundingMode.HALF_UP);
            BigDecimal price = item.getPrice().multiply(BigDecimal.valueOf(item.getNum()));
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
        // The naked total is derived as price minus tax, so the three totals always add up
        // whatever the per-line rounding.
        orderNoSlipBO.setOrderNakedPrice(totalPrice.subtract(totalTaxPrice));
        orderNoSlipBO.setOrderTaxPrice(totalTaxPrice);
        orderNoSlipBO.setBaseFreight("0");
        orderNoSlipBO.setFreight(new BigDecimal(0));

        // Status to jdOrderState: 0 becomes 2, 1 becomes 1, 2 becomes 19, and 3 or 4 become 5.
        // Status 5 matches no case, and jdOrderState stays as copied from the order.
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
        // Package state is set only when the order has exactly one package; the first ship item's
        // status stands for the whole package, and 0 is used when it is unset.
        if (HsnEnum.isJd(order.getHsn())) {
            List<Ship> ships = mockShipMapper.selectShipByOrderId(order.getOrderId());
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

    /**
     * Returns an order's details. For a parent it also returns each child's details and replaces
     * the parent's SKU list and totals with sums over the children. For any other order, isJd
     * clients get type 2 on the result. Errors from checkOrder come back as error results, not
     * exceptions.
     */
    @Override
    public AjaxResult qrySubOrder(ConfirmOrderBO confirmOrderBO) {
        if (HsnEnum.isJd(confirmOrderBO.getHsn())) {
            // isJd clients may pass either id; a non-empty jdOrderId wins.
            confirmOrderBO.setOrderId(ObjectUtil.isEmpty(confirmOrderBO.getJdOrderId()) ? confirmOrderBO.getOrderId() : confirmOrderBO.getJdOrderId());
        }
        String orderId = confirmOrderBO.getOrderId();
        Order order;
        try {
            order = checkOrder(orderId, confirmOrderBO.getHsn());
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
        if (StringUtils.isNull(order)) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        // The parent's own details are built first; for a parent, its SKU list, totals and freight
        // are overwritten below with the children's sums.
        OrderNoSlipBO orderNoSlipBO = getOrderInfoByOrderId(order);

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
            // Totals are summed from every child's per-SKU prices and taxes, and naked is derived
            // as total minus tax. Freight is summed from the children, each of which
            // getOrderInfoByOrderId sets to zero.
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
            orderNoSlipBO.setSku(pSkuList);
            orderNoSlipBO.setFreight(totalFreight);
            orderNoSlipBO.setOrderPrice(totalPrice);
            orderNoSlipBO.setOrderTaxPrice(totalTaxPrice);
            orderNoSlipBO.setOrderNakedPrice(totalPrice.subtract(totalTaxPrice));
            // The parent result is an AjaxResult map holding orderState, submitState, the parent
            // details under pOrder, the children under cOrder and type 1; that map is then wrapped
            // again by AjaxResult.success.
            ajaxResult.put("orderState", orderNoSlipBO.getOrderState());
            ajaxResult.put("submitState", orderNoSlipBO.getSubmitState());
            ajaxResult.put("pOrder", orderNoSlipBO);
            ajaxResult.put("cOrder", cOrder);
            ajaxResult.put("type", 1);
            return AjaxResult.success(ajaxResult);
        }
        // Only single orders reach here; isJd clients see type 2, the value given to children by
        // both split paths.
        if (HsnEnum.isJd(confirmOrderBO.getHsn())) {
            orderNoSlipBO.setType(2);
        }
        return AjaxResult.success(orderNoSlipBO);
    }

    /**
     * Marks delivery (status 1) or rejection (status 2) for an order or a package and stores
     * type-5 push messages. An orderId missing from the order table is tried as an activity order.
     * For normal orders, isJd clients are handled per order and all others per package. A
     * packageId request first resolves its order to learn the hsn. doShipProcess performs the ship
     * item updates and pushes.
     */
    @Override
    @Transactional
    public AjaxResult dlokOrRefuseOrder(PushMessagerReqBO pushMessagerReqBO) {
        DlokOrRefuseOrderRspBo rspBo = new DlokOrRefuseOrderRspBo();
        StringBuilder message = new StringBuilder();
        rspBo.setTime(new Date());
        if (!StringUtils.isEmpty(pushMessagerReqBO.getOrderId())) {
            // orderType 1 marks the pushed id as an order id; it switches to 2 wherever a package
            // id is pushed instead.
            pushMessagerReqBO.setOrderType(1);
            Order order = mockOrderMapper.selectOrderByOrderId(pushMessagerReqBO.getOrderId());
            if (order == null) {
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(pushMessagerReqBO.getOrderId());
                if (activityOrder == null) {
                    throw new ZTBusinessException("订单不存在!");
                }
                pushMessagerReqBO.setHsn(activityOrder.getOrderSource());
                //判断一键拒收、一键妥投
                if(pushMessagerReqBO.getStatus() == 1){
                    // Activity orders: status 1 sets orderState 11 and status 2 sets 14; any other
                    // value throws before the update. Their push also carries extActivityId and
                    // the order's source as hsn.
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
                // Activity orders are finished here with a single message and return early; ship
                // items are not touched for them.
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
            // isJd clients are handled per order even when a package id was given: the request is
            // rewritten to the package's order id and packageId is cleared, so doShipProcess
            // updates every ship item of that order.
            if (HsnEnum.isJd(order.getHsn())) {
                rspBo.setOrderId(ship.getOrderId());
                pushMessagerReqBO.setOrderId(ship.getOrderId());
                pushMessagerReqBO.setPackageId(null);
            } else {
                // Other clients keep the package id, and their push payload is marked orderType 2.
                pushMessagerReqBO.setOrderType(2);
                rspBo.setOrderId(pushMessagerReqBO.getPackageId());
            }
        }
        // Status is validated here for both the order path and the package path; only 1 and 2 are
        // accepted, and anything else throws before any ship item changes.
        if (pushMessagerReqBO.getStatus() == 1) {
            rspBo.setType(rspBo.getType() + "妥投");
        } else if (pushMessagerReqBO.getStatus() == 2) {
            rspBo.setType(rspBo.getType() + "拒收");
        } else {
            throw new ZTBusinessException("妥投状态错误，入参状态为：" + pushMessagerReqBO.getStatus());
        }

        // One doShipProcess call covers a package request or an isJd order. For other clients with
        // an order id, the request is switched to package mode and run once per Ship row of the
        // order, so one push message is stored per package and the result texts are joined with
        // newlines.
        if (StringUtils.isEmpty(pushMessagerReqBO.getOrderId()) || HsnEnum.isJd(pushMessagerReqBO.getHsn())) {
            message.append(doShipProcess(pushMessagerReqBO));
        } else {
            // An order without Ship rows produces no doShipProcess call and an empty result text,
            // yet still reports success.
            List<Ship> shipList = mockShipMapper.selectShipByOrderId(pushMessagerReqBO.getOrderId());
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

    /**
     * True only when the order's orderType is 5, the value both split paths give factory-shipped
     * orders; a missing order throws NO_ORDER.
     */
    public boolean isFactoryShip(String orderId) {
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order == null) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        return order.getOrderType() != null && order.getOrderType() == 5;
    }

    /**
     * Writes the status to each ship item by id, one update per row, using a new object that
     * carries only id and status.
     */
    public void updateShipItemStatus(List<ShipItem> shipItems, Integer status) {
        for (ShipItem item : shipItems) {
            ShipItem updateItem = new ShipItem();
            updateItem.setId(item.getId());
            updateItem.setStatus(status);
            mockShipItemMapper.updateShipItem(updateItem);
        }
    }

    /**
     * Applies a delivery or rejection status to the ship items the request selects, then stores
     * one type-5 push. The query takes both orderId and packageId exactly as they stand in the
     * request, together with isStatusNull 0, so callers clear whichever id should not filter. The
     * payload's orderId is the order id when given and otherwise the package id.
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
        shipItem.setOrderId(pushMessagerReqBO.getOrderId());
        shipItem.setPackageId(pushMessagerReqBO.getPackageId());
        shipItem.setIsStatusNull(0);
        List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
        if (shipItems.isEmpty()) {
            return orderId + "运单详情查询为空!";
        }
        // An empty selection has already returned a message above, so updates and the push happen
        // only when items exist.
        updateShipItemStatus(shipItems, pushMessagerReqBO.getStatus());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        jsonObject.put("state", pushMessagerReqBO.getStatus());

        // orderType is added to the payload only for clients where isJd is false.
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
        if (i == OrderCommConstant.INT_ZERO) {
            throw new ZTBusinessException(BusinessCode.ORDER_ADD_ERROR.getMessage());
        }

        return null;
    }

    /**
     * When isSplit is "1", splits a confirmed order on the client's request. Each requested SKU
     * line becomes its own child, the remaining items form one more child, and every child gets
     * one track. Afterwards a type-1 push naming the parent is stored through
     * DeliveredStatusUpdate, and the original gets pOrder "0". Any other isSplit value changes
     * nothing and returns success.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult jdOrderSplit(JdOrderSplitBO jdOrderSplitBO) {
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
            // Only an order whose hsn equals the INT_ZERO constant written as text can be split
            // here; any other hsn is reported as NO_ORDER.
            if (StringUtils.isNull(order.getHsn()) || !order.getHsn().equals(String.valueOf(OrderCommConstant.INT_ZERO))) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            // Any non-null pOrder, whether "0" for a parent or a parent's id for a child, means
            // the order was already split or is a child, so it is refused.
            if (StringUtils.isNotNull(order.getPOrder())) {
                throw new ZTBusinessException(BusinessCode.LESS_THAN.getMessage());
            }

            Order orderUP = new Order();
            orderUP.setId(order.getId());

            OrderItem orderItem = new OrderItem();
            orderItem.setOrderId(orderId);
            List<OrderItem> orderItems = mockOrderItemMapper.selectOrderItemList(orderItem);
            // Requested SKU ids are turned into strings because the stored order items keep skuId
            // as a string.
            List<String> collect = jdOrderSplitBO.getSku().stream().map(bo -> Convert.toStr(bo.getSkuId())).collect(Collectors.toList());

            // a split sku must keep the price of the original order item
            orderItems.forEach(items -> {
                jdOrderSplitBO.getSku().forEach(splitSku -> {
                    if (items.getSkuId().equals(Convert.toStr(splitSku.getSkuId()))) {
                        // compareTo ignores scale, so 10.0 and 10.00 count as the same price; any
                        // real difference raises OPER_MONEY_FALL before anything is written.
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
                    iterator.remove();
                }
            }

            // Leftover items are copied into BOs so createOrder can take them as request items and
            // stamp the remaining child's new orderId on them.
            List<OrderItemBO> itemBOS = new ArrayList<>();
            orderItems.forEach(e -> {
                itemBOS.add(BeanUtil.toBean(e, OrderItemBO.class));
            });

            // The request template copies the parent's fields; every child gets a fresh orderId
            // from createOrder, submitState 1 and pOrder set to the parent's id.
            FjdOrderReqBO fjdOrderReqBO = BeanUtil.toBean(order, FjdOrderReqBO.class);
            fjdOrderReqBO.setSubmitState(OrderCommConstant.INT_ONE);
            fjdOrderReqBO.setPOrder(orderId);

            // Each requested line becomes a child holding only that line, priced by createOrder at
            // the requested quantity, with a track whose carrier follows the line's logisticsType.
            jdOrderSplitBO.getSku().forEach(jdOrder -> {
                List<OrderItemBO> boList = new ArrayList<>();

                boList.add(jdOrder);
                fjdOrderReqBO.setSku(boList);
                OrderCreateTo orderTo = this.createOrder(fjdOrderReqBO);
                this.OrderCommonInsert(orderTo);
                this.insertLogistics(orderTo.getOrder().getOrderId(), jdOrder.getLogisticsType());
            });

            // Leftover items form one last child, and its track uses logisticsType "0", which
            // insertLogistics maps to its else-branch carrier.
            if (!CollectionUtils.isEmpty(itemBOS)) {
                fjdOrderReqBO.setSku(itemBOS);
                OrderCreateTo orderTo = this.createOrder(fjdOrderReqBO);
                this.OrderCommonInsert(orderTo);
                this.insertLogistics(orderTo.getOrder().getOrderId(), "0");
            }

            // The split notice goes through DeliveredStatusUpdate, which builds its payload from
            // pOrder and orderType "1".
            PushMessageBO pushMessageBO = new PushMessageBO();
            pushMessageBO.setType(OrderCommConstant.INT_ONE);
            pushMessageBO.setPOrder(jdOrderSplitBO.getOrderId());
            pushMessageBO.setOrderType("1");
            pushMessageBO.setTime(new Date());
            this.DeliveredStatusUpdate(pushMessageBO);
            // The parent is updated last, after every child is inserted. Unlike orderSplit, this
            // path keeps the parent's own item rows and does not change its type.
            orderUP.setPOrder("0");
            mockOrderMapper.updateOrder(orderUP);
        }
        return AjaxResult.success();
    }

    /**
     * Builds the reconciliation view. For each order id, the billed amount per SKU is the
     * delivered quantity minus the returned quantity, times the unit price. isJd and activity
     * clients pass one orderId, which is wrapped into the list. Ids missing from the order table
     * are priced as activity orders; an id found in neither table ends the call with an error.
     * isJd clients get a different map in place of the list.
     */
    @Override
    public AjaxResult checkOrderAccount(OrderAccountReqBO orderAccountReqBO) {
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
                // qryOrderReturnProduct gives the after-sale detail lines of the order; each
                // line's service is loaded to decide whether it counts.
                List<OrderDetail> allOrderDetailList = mockOrderDetailMapper.qryOrderReturnProduct(orderId);
                List<OrderDetail> returnOrderDetailList = new LinkedList<>();
                for (OrderDetail orderDetail : allOrderDetailList) {
                    OrderReturnApply orderReturnApply = mockOrderReturnApplyMapper.queryById(orderDetail.getServiceId());
                    // service type 10 marks a return
                    if (10 == orderReturnApply.getServiceType().intValue()) {
                        returnOrderDetailList.add(orderDetail);
                    }
                }
                // Returned and delivered quantities are summed per SKU. Example: 5 delivered,
                // return lines of 1 and 1, price 20.00: billed quantity 3, goods price 60.00, and
                // 40.00 is added to jdSumRefundAmount.
                Map<String, Integer> returnSkuNumMap = returnOrderDetailList.stream().collect(Collectors.groupingBy(OrderDetail::getSkuId, Collectors.summingInt(OrderDetail::getSkuNum)));
                List<ShipItem> deliveredItemList = mockShipItemMapper.selectDeliveredItemByOrderId(orderId);
                Map<String, Long> deliveredSkuNumMap = deliveredItemList.stream().collect(Collectors.groupingBy(ShipItem::getSkuId, Collectors.summingLong(ShipItem::getNum)));
                for (OrderItem item : orderItems) {
                    OrderGoodBO orderGoodBO = new OrderGoodBO();
                    // An ordered SKU with no delivered items counts as 0 delivered, so goods that
                    // were never delivered are not billed.
                    Long deliveredSkuNum = deliveredSkuNumMap.getOrDefault(item.getSkuId(), 0L);
                    Integer returnNum = returnSkuNumMap.get(item.getSkuId());
                    Long num;
                    // billed quantity is the delivered quantity minus the returned one
                    if (returnNum != null) {
                        num = deliveredSkuNum - returnNum;
                        // jdSumRefundAmount accumulates over every order in the list, but only the
                        // isJd branch reads it, and that branch always has a single order.
                        jdSumRefundAmount = jdSumRefundAmount.add(item.getPrice().multiply(BigDecimal.valueOf(returnNum)));
                    } else {
                        num = deliveredSkuNum;
                    }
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
                // Activity orders have no return deduction; each item is billed at price times
                // num, both BigDecimal.
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(orderId);
                if (activityOrder != null) {
                    rspInfo.setOrderId(activityOrder.getOrderId());
                    ActivityOrderItemPo qryItem = new ActivityOrderItemPo();
                    qryItem.setOrderId(orderId);
                    List<ActivityOrderItemPo> orderItems = mockActivityOrderItemMapper.selectByAll(qryItem);
                    List<OrderGoodBO> boList = new ArrayList<>();
                    for (ActivityOrderItemPo item : orderItems) {
                        OrderGoodBO orderGoodBO = new OrderGoodBO();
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
                    return AjaxResult.error("\u8ba2\u5355\u4e0d\u5b58\u5728!");
                }
            }
        }
        // For isJd clients, orders.get(0) is the one requested order, so orderAmount = billed
        // total + refunds, the delivered value before returns. Any exception in this block becomes
        // an error result instead of propagating.
        if (HsnEnum.isJd(orderAccountReqBO.getHsn())) {
            try {
                JdBaseDataBO baseData = new JdBaseDataBO();
                JdorderDetailBO orderDetailBo = new JdorderDetailBO();
                if (StringUtils.isNotEmpty(orderAccountReqBO.getOrderId())) {
                    Order order = mockOrderMapper.selectOrderByOrderId(orderAccountReqBO.getOrderId());
                    // occQuota reports the order's doOrderPriceMode; for children inserted through
                    // OrderCommonInsert that equals their pay price.
                    baseData.setOccQuota(order.getDoOrderPriceMode());
                    orderDetailBo.setOrderNo(order.getOrderId());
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
        rspBo.setTotal(orders.size());
        return AjaxResult.success(rspBo);
    }

    /**
     * Returns a package's Ship fields with its ship items as delivery items, both copied by JSON
     * round trip; an unknown package id returns a bare error.
     */
    @Override
    public AjaxResult selectPackage(PackageReqBO packageReqBO) {
        Ship ship = mockShipMapper.selectShipByPackgeId(packageReqBO.getPackageId());
        if (!StringUtils.isNull(ship)) {
            ShipItem shipItem = new ShipItem();
            shipItem.setPackageId(ship.getPackageId());
            List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
            List<DeliveryItemsBO> deliveryItemsBOS = JSONArray.parseArray(JSON.toJSONString(shipItems), DeliveryItemsBO.class);
            PackageRspBO packageRspBO = JSONObject.parseObject(JSON.toJSONString(ship), PackageRspBO.class);
            packageRspBO.setDeliveryItems(deliveryItemsBOS);
            return AjaxResult.success(packageRspBO);
        }
        return AjaxResult.error();

    }

    /**
     * Returns an invoice with its inventory lines; map must carry invoiceId and hsn. isJd clients
     * get each line's supplierOrder as jdOrderId, its tax percentage as a fraction and amount as
     * price, all under skuDetails. Other clients get the lines unchanged under sku_entity.
     */
    @Override
    public AjaxResult qryInvoiceItem(Map map) {
        String invoiceId = Convert.toStr(map.get("invoiceId"));
        Invoice invoice = mockInvoiceMapper.queryById(invoiceId);
        InvoiceInventory inventory = new InvoiceInventory();
        inventory.setInvoiceId(invoiceId);
        List<InvoiceInventory> inventories = mockInvoiceInventoryMapper.queryAllByLimit(inventory);
        if (HsnEnum.isJd(map.get("hsn").toString())) {
            for (InvoiceInventory skuDetail : inventories) {
                skuDetail.setJdOrderId(skuDetail.getSupplierOrder());
                // Example: tax "13" becomes 13 × 0.01 = 0.13.
                skuDetail.setTaxRate(new BigDecimal(skuDetail.getTax()).multiply(new BigDecimal("0.01")));
                skuDetail.setPrice(skuDetail.getAmount());
            }
            invoice.setSkuDetails(inventories);

        } else {
            invoice.setSku_entity(inventories);
        }
        return AjaxResult.success(invoice);
    }

    /**
     * Moves every invoice of the markId that is in state 0 or 1 to INT_THREE; invoices in any
     * other state are left unchanged. An unknown markId still returns success.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult cancelInvoice(Map map) {
        String markId = map.get("markId").toString();

        Invoice invoice = new Invoice();
        invoice.setMarkId(markId);
        List<Invoice> invoices = mockInvoiceMapper.queryAllByLimit(invoice);
        int count = 0;
        for (Invoice invoiceNew : invoices) {
            if (invoiceNew.getState() == 1 || invoiceNew.getState() == 0) {
                invoiceNew.setState(OrderCommConstant.INT_THREE);
                mockInvoiceMapper.update(invoiceNew);
                count++;
            }
        }

        // More than one changed invoice for a markId is logged with the count, but the call still
        // succeeds.
        if (count > 1) {
            log.error("\u5728markId\u4e3a" + markId
                    + "\u65f6\uff0c\u4fee\u6539\u53d1\u7968\u72b6\u6001\u7684\u6570\u91cf\u5f02\u5e38.count=" + count);
        }
        return AjaxResult.success();
    }

    /**
     * Issues invoices for a list of supplier orders under one markId; requests whose mockHsn
     * equals the JDJL code go to invoiceApplyActivity instead. Each order with no open invoice
     * gets its own invoice with one line per item, a Ship row with track for the markId, and
     * INVOICE_INFO and INVOICE_PROGRESS messages. Orders found in neither table are skipped
     * silently. The reply lists the orders that succeeded.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult invoiceApply(Map map) {
        String hsn = map.get("hsn").toString();
        Object mockHsn = map.get("mockHsn");
        if (!ObjectUtil.isEmpty(mockHsn) && HsnEnum.JDJL.getCode().equals(mockHsn.toString()))
            return invoiceApplyActivity(map);
        String[] strings;
        String code = "0000";
        // isJd clients send supplierOrder as one comma-separated string; other clients' values go
        // through Convert.toStrArray.
        if (HsnEnum.isJd(hsn)) {
            strings = map.get("supplierOrder").toString().split(",");
            code = "0000";
        } else {
            strings = Convert.toStrArray(map.get("supplierOrder"));
        }
        String markId = Convert.toStr(map.get("markId"));
	    StringBuilder orders = new StringBuilder("成功的订单号有：");
        for (String s : strings) {
            OrderItem orderItem = new OrderItem();
            orderItem.setOrderId(s);
            InvoiceInventory qryInvoiceInventory = new InvoiceInventory();
            qryInvoiceInventory.setSupplierOrder(s);
            List<InvoiceInventory> list = mockInvoiceInventoryMapper.queryAllByLimit(qryInvoiceInventory);
            // An order already on an open invoice (state 0 or 1) is skipped and not listed as a
            // success; a cancelled invoice does not block a new one.
            if (hasOpenInvoice(list)) continue;
            List<InvoiceInventory> invoiceInventoryList = new ArrayList<>();
            BigDecimal taxTotalPrice = new BigDecimal(0);

            BigDecimal totalPrice = new BigDecimal(0);

            // Ids missing from the order table are tried as activity orders, which are invoiced at
            // a flat 13 percent.
            Order order = mockOrderMapper.selectOrderByOrderId(s);
            if (order == null) {
                ActivityOrderPo activityOrderPo = mockActivityOrderMapper.selectByOrderId(s);
                if (activityOrderPo != null) {
                    ActivityOrderItemPo APO = new ActivityOrderItemPo();
                    APO.setOrderId(s);
                    List<ActivityOrderItemPo> activityOrderItemPoList = mockActivityOrderItemMapper.selectByAll(APO);
                    List<InvoiceInventory> invoiceInventories = new ArrayList<>();
                    BigDecimal total = BigDecimal.ZERO;
                    BigDecimal totalNPrice = BigDecimal.ZERO;
                    Invoice invoice = getInvoice(map, hsn, markId);
                    for (ActivityOrderItemPo po : activityOrderItemPoList) {
                        BigDecimal price = po.getPrice().multiply(po.getNum());
                        // Example at 13 percent: a line price of 226.00 gives 200.00 naked and
                        // 26.00 tax. total sums the tax and totalNPrice sums the gross, so the
                        // invoice's naked amount is gross minus tax.
                        BigDecimal nakedPrice = price.divide(BigDecimal.valueOf(1.13), 10, RoundingMode.HALF_UP)
                                .setScale(2, RoundingMode.HALF_UP);
                        BigDecimal tax = price.subtract(nakedPrice);
                        total = total.add(tax);
                        totalNPrice = totalNPrice.add(price);
                        InvoiceInventory invoiceInventory = new InvoiceInventory();
                        invoiceInventory.setSkuId(po.getSkuId());
                        invoiceInventory.setInvoiceId(invoice.getInvoiceid());
                        invoiceInventory.setSkuName(po.getSkuName());
                        invoiceInventory.setAmountUnTax(nakedPrice);
                        invoiceInventory.setAmount(price);
                        invoiceInventory.setTaxAmount(tax);
                        invoiceInventory.setTax("13");
                        invoiceInventory.setNum(Convert.toInt(po.getNum()));
                        invoiceInventory.setSupplierOrder(s);
                        invoiceInventories.add(invoiceInventory);
                    }
                    invoice.setInvoiceNakedAmount(totalNPrice.subtract(total));
                    invoice.setInvoiceTaxAmount(total);
                    invoice.setInvoiceAmount(totalNPrice);
                    mockInvoiceMapper.insert(invoice);
                    mockInvoiceInventoryMapper.insertBatch(invoiceInventories);
                    // Each invoiced order writes its own Ship row and track carrying the markId.
                    // invoiceWayBill reads them back, and qryInvoice treats their presence as
                    // shipped.
                    Ship ship = new Ship();
                    ship.setMarkId(markId);
                    ship.setType("1");
                    insertMockShip(ship);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("markId", markId);
                    resultJson.put("state", 1);
                    PushMessage message = new PushMessage();
                    message.setType(PushTypeEnum.INVOICE_INFO.getType());
                    message.setTypeDescription(PushTypeEnum.INVOICE_INFO.getMessage());
                    message.setHsn(hsn);
                    message.setTime(new Date());
                    message.setPushResult(resultJson.toString());
                    mockPushMessageMapper.insert(message);
                    JSONObject result = new JSONObject();
                    result.put("markId", markId);
                    result.put("state", 1);
                    PushMessage message2 = new PushMessage();
                    message2.setType(PushTypeEnum.INVOICE_PROGRESS.getType());
                    message2.setTypeDescription(PushTypeEnum.INVOICE_PROGRESS.getMessage());
                    message2.setHsn(hsn);
                    message2.setTime(new Date());
                    message2.setPushResult(result.toString());
                    mockPushMessageMapper.insert(message2);
                    orders.append(s).append(";");
                }
                continue;
            }

            // For normal orders the invoice covers delivered quantities minus returns: delivered
            // ship items are grouped by package, and for each package the return details of
            // service type 10 from queryOverReturn are subtracted SKU by SKU.
            List<OrderItem> orderItemsList = mockOrderItemMapper.selectOrderItemList(orderItem);
            List<ShipItem> shipItems = mockShipItemMapper.selectDeliveredItemByOrderId(s);
            List<OrderItem> orderItemList = new LinkedList<>();
            Map<String, List<ShipItem>> stringListMap = shipItems.stream().collect(Collectors.groupingBy(ShipItem::getPackageId));
            for (Map.Entry<String, List<ShipItem>> stringListEntry : stringListMap.entrySet()) {
                String key = stringListEntry.getKey();
                OrderReturnApply orderReturnApply =new OrderReturnApply();
                orderReturnApply.setPackageId(key);
                orderReturnApply.setOrderId(s);
                // Return applies are looked up per package, so a return is only subtracted from
                // the package it names.
                List<OrderReturnApply> orderReturnApplyList = mockOrderReturnApplyMapper.queryOverReturn(orderReturnApply);
                List<OrderDetail> orderDetailList = new LinkedList<>();
                if (!orderReturnApplyList.isEmpty()) {
                    List<String> serviceIdList = new LinkedList<>();
                    for (OrderReturnApply returnApply : orderReturnApplyList) {
                        if (10 == returnApply.getServiceType()) {
                            serviceIdList.add(returnApply.getServiceId());
                        }
                    }
                    if (!serviceIdList.isEmpty()) {
                        orderDetailList = mockOrderDetailMapper.queryAllByServiceIds(serviceIdList);
                    }
                }
                for (ShipItem shipItem : stringListEntry.getValue()) {
                    // Deduct returned quantities from the delivered quantity
                    Iterator<OrderDetail> iterator = orderDetailList.iterator();
                    while (iterator.hasNext()) {
                        OrderDetail orderDetail = iterator.next();
                        if (shipItem.getSkuId().equals(orderDetail.getSkuId())) {
                            shipItem.setNum(shipItem.getNum()-orderDetail.getSkuNum().intValue());
                            // Each return detail is removed once applied, so it reduces only one
                            // ship item even when a package lists the same SKU twice.
                            iterator.remove();
                        }
                    }
                    // The first order item with the same SKU is copied to supply price and name,
                    // and its num is replaced by the net shipped quantity.
                    OrderItem orderItem1 = new OrderItem();
                    for (OrderItem orderItem2 : orderItemsList) {
                        if (orderItem2.getSkuId().equals(shipItem.getSkuId())) {
                            orderItem1=BeanMapper.map(orderItem2,OrderItem.class);
                            break;
                        }
                    }
                    orderItem1.setNum(shipItem.getNum());
                    orderItemList.add(orderItem1);
                }
            };
            // One invoice per order; every line also gets the order's thirdOrder as eorderId.
            Invoice invoice = getInvoice(map, hsn, markId);
            for (OrderItem item : orderItemList) {
                ProductSkuPo productSkuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(item.getSkuId()));
                ProductSpuPo productSpuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(productSkuPo.getSpuId()));
                Integer tax = productSpuPo.getTax();
                // The unit price is divided by 1 + tax/100 at 10 places, multiplied by the
                // quantity, then rounded to 2. Example: 10.00 at 13 percent, 3 units: 8.8495575221
                // × 3 = 26.5486725663, which rounds to 26.55 naked, with 30.00 gross and 3.45 tax.
                BigDecimal nakedPrice = item.getPrice().divide(BigDecimal.valueOf(productSpuPo.getTax() * 0.01 + 1), 10, RoundingMode.HALF_UP)
                        .multiply(BigDecimal.valueOf(item.getNum()))
                        .setScale(2, RoundingMode.HALF_UP);
                BigDecimal price = item.getPrice().multiply(BigDecimal.valueOf(item.getNum()));
                BigDecimal tax1 = price.subtract(nakedPrice);
                taxTotalPrice = taxTotalPrice.add(tax1);
                totalPrice = totalPrice.add(price);
                InvoiceInventory invoiceInventory = new InvoiceInventory();
                invoiceInventory.setSkuId(item.getSkuId());
                invoiceInventory.setInvoiceId(invoice.getInvoiceid());
                invoiceInventory.setSkuName(item.getName());
                invoiceInventory.setAmountUnTax(nakedPrice);
                invoiceInventory.setAmount(price);
                invoiceInventory.setTaxAmount(tax1);
                invoiceInventory.setTax(String.valueOf(tax));
                invoiceInventory.setUnit("大");
                invoiceInventory.setNum(Convert.toInt(item.getNum()));
                invoiceInventory.setSettleUnit("个");
                invoiceInventory.setSupplierOrder(s);
                invoiceInventory.setEorderId(order.getThirdOrder());
                invoiceInventoryList.add(invoiceInventory);
            }
            invoice.setInvoiceNakedAmount(totalPrice.subtract(taxTotalPrice));
            invoice.setInvoiceTaxAmount(taxTotalPrice);
            invoice.setInvoiceAmount(totalPrice);
            mockInvoiceMapper.insert(invoice);
            mockInvoiceInventoryMapper.insertBatch(invoiceInventoryList);
            Ship ship = new Ship();
            ship.setMarkId(markId);
            ship.setType("1");
            insertMockShip(ship);
            JSONObject result = new JSONObject();
            result.put("markId", markId);
            result.put("state", 1);
            PushMessage message = new PushMessage();
            message.setType(PushTypeEnum.INVOICE_INFO.getType());
            message.setTypeDescription(PushTypeEnum.INVOICE_INFO.getMessage());
            // The push hsn comes from the order row, not from the request's hsn.
            message.setHsn(order.getHsn());
            message.setTime(new Date());
            message.setPushResult(result.toString());
            mockPushMessageMapper.insert(message);
            JSONObject result1 = new JSONObject();
            result1.put("markId", markId);
            result1.put("state", 1);
            PushMessage message2 = new PushMessage();
            message2.setType(PushTypeEnum.INVOICE_PROGRESS.getType());
            message2.setTypeDescription(PushTypeEnum.INVOICE_PROGRESS.getMessage());
            message2.setHsn(order.getHsn());
            message2.setTime(new Date());
            message2.setPushResult(result1.toString());
            mockPushMessageMapper.insert(message2);
            orders.append(s).append(";");

        }
		return AjaxResult.success("成功", orders.toString(), code);
	}

	/**
	 * True when any distinct invoice referenced by the lines is in state 0 or 1; an empty list
	 * gives false, so the order can be invoiced.
	 */
	private boolean hasOpenInvoice(List<InvoiceInventory> list) {
		if (!list.isEmpty()) {
		    List<String> data=list.stream().map(m->{return m.getInvoiceId();}).distinct().collect(Collectors.toList());
		    boolean flag=false;
            for (String s : data) {
                Invoice invoice = mockInvoiceMapper.queryById(s);
                if (invoice.getState()==1||invoice.getState()==0) {
                    flag=true;
                }
            }
            if (flag)
			return true;
		}
		return false;
	}

	/**
	 * Builds an unsaved invoice in state 1, with a new id and code from OrderNoUtils for the
	 * invoiceType, a 13 percent rate, the current date and the markId. title and
	 * enterpriseTaxpayer must be present in map. Amounts are left for the caller to set.
	 */
	private static Invoice getInvoice(Map map, String hsn, String markId) {
		String no = OrderNoUtils.getInvoiceId(Convert.toInt(map.get("invoiceType")));
		Invoice invoice = new Invoice();
		invoice.setInvoiceid(no);
		invoice.setInvoiceType(Convert.toInt(map.get("invoiceType")));
		invoice.setState(1);
		invoice.setInvoiceDate(new Date());
		invoice.setInvoiceTaxRate(String.valueOf(13));
		invoice.setTitle(map.get("title").toString());
		invoice.setEnterpriseTaxpayer(map.get("enterpriseTaxpayer").toString());
		// isJd clients send address, phone, bank and account under enterprise-prefixed keys,
		// others under plain keys; absent keys give null.
		if (HsnEnum.isJd(hsn)) {
			invoice.setAddress(map.get("enterpriseRegAddress") != null ? map.get("enterpriseRegAddress").toString() : null);
			invoice.setTel(map.get("enterpriseRegPhone") != null ? map.get("enterpriseRegPhone").toString() : null);
			invoice.setBank(map.get("enterpriseBankName") != null ? map.get("enterpriseBankName").toString() : null);
			invoice.setAccount(map.get("enterpriseBankAccount") != null ? map.get("enterpriseBankAccount").toString() : null);
		} else {
			invoice.setAddress(map.get("address") != null ? map.get("address").toString() : null);
			invoice.setTel(map.get("tel") != null ? map.get("tel").toString() : null);
			invoice.setBank(map.get("bank") != null ? map.get("bank").toString() : null);
			invoice.setAccount(map.get("account") != null ? map.get("account").toString() : null);
		}
		invoice.setMarkId(markId);
		invoice.setFileUrl("https://eicore-invoice-24.s3.cn-north-1.jdcloud-oss.com/050002200311-72341377.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=2652773829&Signature=YOUR_SIGNATURE");
		invoice.setInvoiceCode(OrderNoUtils.getInvoiceCode(Convert.toInt(map.get("invoiceType"))));
		return invoice;
	}

	/**
	 * Collects the batches of one invoice application and processes them once all have arrived.
	 * Each call appends its map to the cached list for the markId; until the list size equals
	 * totalBatch, the list is stored back and a progress reply returned. Example with totalBatch
	 * 3: the first and second calls store 1 and 2 maps, and the third removes the entry and
	 * invoices everything. synchronized serialises calls on this bean.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public synchronized AjaxResult invoiceApplyActivity(Map map) {
		String totalBatch = String.valueOf(map.get("totalBatch"));
		String markId = Convert.toStr(map.get("markId"));
		String code = "0000";

		// Batches are collected in the cache until all of them have arrived
		List<Map> mapList = cacheClient.get(String.format("Mock_MarkId_%s", markId), List.class);
		// No cached list yet means this is the first batch.
		if (ObjectUtil.isEmpty(mapList))
			mapList = new ArrayList<>();
		mapList.add(map);
		// totalBatch is compared as text with the list size, so "3" matches right after the third
		// batch is added.
		if (!totalBatch.equals(String.valueOf(mapList.size()))) {
			cacheClient.set(String.format("Mock_MarkId_%s", markId), mapList);
			return AjaxResult.success("成功接收到第" + mapList.size() + "次 总批次为：" + totalBatch, true, code);
		} else {
			cacheClient.delete(String.format("Mock_MarkId_%s", markId));
			// Processing runs inside this method's transaction, so a failure rolls back the
			// invoices already written and reaches the caller.
			processInvoices(map, mapList, markId);
		}
		return AjaxResult.success("成功", true, code);
	}

	/**
	 * Invoices every supplier order of all batches as activity orders, filling invoices up to
	 * invoiceInventorySize lines. Orders with an open invoice, or missing from the activity table,
	 * are skipped. When an order's items would push the current invoice past the limit, that
	 * invoice is saved, a progress message pushed, and a new invoice started. After the loop the
	 * last invoice is saved and one more progress message stored.
	 */
	private void processInvoices(Map map, List<Map> mapList, String markId) {
		String hsn = map.get("hsn").toString();
		// Every batch's supplierOrder is split on commas, and the ids are concatenated in batch
		// order.
		List<String> supplierList = mapList.stream()
				.flatMap(item1 -> Arrays.stream(item1.get("supplierOrder").toString().split(",")))
				.collect(Collectors.toList());
		String[] supplierOrder = supplierList.toArray(new String[0]);
		StringBuilder successOrder = new StringBuilder("成功的订单号有：");
		List<InvoiceInventory> inventories = new ArrayList<>();
		BigDecimal totalTaxPrice = BigDecimal.ZERO;
		BigDecimal totalPrice = BigDecimal.ZERO;
		// hsn and the invoice header fields come from the last batch's map only.
		Invoice invoice = getInvoice(map, hsn, markId);
		for (String orderId : supplierOrder) {
			InvoiceInventory qryInvoiceInventory = new InvoiceInventory();
			qryInvoiceInventory.setSupplierOrder(orderId);
			List<InvoiceInventory> invoiceInventories = mockInvoiceInventoryMapper.queryAllByLimit(qryInvoiceInventory);
			if (hasOpenInvoice(invoiceInventories)) continue;
			//从外层订单表里获取信息
			ActivityOrderPo order = mockActivityOrderMapper.selectByOrderId(orderId);
			if (order != null) {
				ActivityOrderItemPo qryOrderItem = new ActivityOrderItemPo();
				qryOrderItem.setOrderId(orderId);
				List<ActivityOrderItemPo> orderItems = mockActivityOrderItemMapper.selectByAll(qryOrderItem);
				// 明细数超过单张发票上限时，先保存当前发票并推送开票进度，再开新发票
				if (inventories.size() + orderItems.size() > invoiceInventorySize) {
					invoice.setInvoiceNakedAmount(totalPrice.subtract(totalTaxPrice));
					invoice.setInvoiceTaxAmount(totalTaxPrice);
					invoice.setInvoiceAmount(totalPrice);
					mockInvoiceMapper.insert(invoice);
					mockInvoiceInventoryMapper.insertBatch(inventories);
					inventories = new ArrayList<>();
					totalTaxPrice = BigDecimal.ZERO;
					totalPrice = BigDecimal.ZERO;
					invoice = getInvoice(map, hsn, markId);
					JSONObject result = new JSONObject();
					result.put("markId", markId);
					result.put("state", 1);
					PushMessage invoiceProgressMessage = new PushMessage();
					invoiceProgressMessage.setType(PushTypeEnum.INVOICE_PROGRESS.getType());
					invoiceProgressMessage.setTypeDescription(PushTypeEnum.INVOICE_PROGRESS.getMessage());
					invoiceProgressMessage.setHsn(hsn);
					invoiceProgressMessage.setTime(new Date());
					invoiceProgressMessage.setPushResult(result.toString());
					mockPushMessageMapper.insert(invoiceProgressMessage);
				}
				for (ActivityOrderItemPo item : orderItems) {
					// taxRate is used directly as the divisor. Example: price 113.00, taxRate
					// 1.13, num 2 gives 100.00 × 2 = 200.00 naked, 226.00 gross and 26.00 tax; the
					// line's tax field stores that same rate value as text.
					BigDecimal tax = item.getTaxRate();
					BigDecimal nakedPrice = item.getPrice().divide(tax, 10, RoundingMode.HALF_UP)
							.multiply(item.getNum()).setScale(2, RoundingMode.HALF_UP);
					BigDecimal price = item.getPrice().multiply(item.getNum());
					BigDecimal taxPrice = price.subtract(nakedPrice);
					totalTaxPrice = totalTaxPrice.add(taxPrice);
					totalPrice = totalPrice.add(price);
					InvoiceInventory invoiceInventory = new InvoiceInventory();
					invoiceInventory.setSkuId(item.getSkuId());
					invoiceInventory.setInvoiceId(invoice.getInvoiceid());
					invoiceInventory.setSkuName(item.getSkuName());
					invoiceInventory.setAmountUnTax(nakedPrice);
					invoiceInventory.setAmount(price);   //price
					invoiceInventory.setTaxAmount(taxPrice);
					invoiceInventory.setTax(String.valueOf(tax));     //税率
					invoiceInventory.setUnit("大");
					invoiceInventory.setNum(Convert.toInt(item.getNum()));
					invoiceInventory.setSettleUnit("个");
					invoiceInventory.setSupplierOrder(orderId);
					invoiceInventory.setEorderId(orderId);
					invoiceInventory.setJdOrderId(orderId);
					inventories.add(invoiceInventory);
				}
				successOrder.append(orderId).append(";");
			}
		}
		// The current invoice is always saved here, holding whatever lines are left after the last
		// rollover.
		invoice.setInvoiceNakedAmount(totalPrice.subtract(totalTaxPrice));
		invoice.setInvoiceTaxAmount(totalTaxPrice);
		invoice.setInvoiceAmount(totalPrice);
		mockInvoiceMapper.insert(invoice);
		mockInvoiceInventoryMapper.insertBatch(inventories);
		JSONObject result = new JSONObject();
		result.put("markId", markId);
		result.put("state", 1);
		PushMessage invoiceProgressMessage = new PushMessage();
		invoiceProgressMessage.setType(PushTypeEnum.INVOICE_PROGRESS.getType());
		invoiceProgressMessage.setTypeDescription(PushTypeEnum.INVOICE_PROGRESS.getMessage());
		invoiceProgressMessage.setHsn(hsn);
		invoiceProgressMessage.setTime(new Date());
		invoiceProgressMessage.setPushResult(result.toString());
		mockPushMessageMapper.insert(invoiceProgressMessage);
	}

	/**
	 * 将运单号和物流商与订单号一起入库，形成发货单
	 *
	 * @param ship 待入库的发货单
	 */
	private void insertMockShip(Ship ship) {
		// Fills in a new package id, the current time, a new delivery code and a carrier name,
		// inserts the Ship, then inserts one track for that package. The track has no orderId, so
		// it can only be found by package id, which is how invoiceWayBill reads it.
		String orderSn = OrderNoUtils.getNo();
		ship.setPackageId(orderSn);
		ship.setDeliveryTime(DateUtil.now());
		ship.setDeliveryCode(OrderNoUtils.getWLNo());
		ship.setDeliveryName("中通物流");
		mockShipMapper.insertShip(ship);

		// 新增订单轨迹
		OrderTrack orderTrack = new OrderTrack();
		orderTrack.setPackageId(orderSn);
		orderTrack.setContent("示例园区A");
		orderTrack.setOperator("测试员");
		orderTrack.setCarrier("申通快递");
		orderTrack.setMsgTime(new Date());
		mockOrderMapper.insertOrderTrack(orderTrack);
	}

	/**
	 * Returns every invoice of a markId and, when any exist, stores an INVOICE_PROGRESS push with
	 * a derived state. When no hsn is given, it is taken from the order behind the first line of
	 * the first invoice; if none is found, nothing is pushed. Calling this repeatedly stores one
	 * message per call.
	 */
	@Override
	public AjaxResult qryInvoice(Map map) {
		String markId = Convert.toStr(map.get("markId"));
		String hsn = Convert.toStr(map.get("hsn"));
		Invoice invoice = new Invoice();
		invoice.setMarkId(markId);
		List<Invoice> invoices = mockInvoiceMapper.queryAllByLimit(invoice);
		for (Invoice qryInvoice : invoices) {
			if (qryInvoice.getState() == 1) {

			}
		}
		if (!CollectionUtils.isEmpty(invoices)) {
			//查询回显依赖于发货单，要更新markid对应的订单的进度，应当判断是否有运单的生成
			//1.查询markid对应运单，如果无运单，进行下一步
			Ship ship = new Ship();
			ship.setMarkId(markId);
			List<Ship> ships = mockShipMapper.selectShipList(ship);
			// A Ship row for the markId gives state 4. invoiceApply writes such a row for every
			// order it invoices, while the batched activity path writes none.
			boolean isShipped = !CollectionUtils.isEmpty(ships);
			//默认状态为 1
			int state = 1;
			//如果已发货
			if (isShipped) {
				state = 4;
			} else {
				// 部分开票
				// 至少一个开票，并且不是全部开票的时候
				long allApprovedCount = invoices.stream().filter(inv -> inv.getState() == 1).count();
				long rejectedCount = invoices.stream().filter(inv -> inv.getState() == 2).count();
				long totalCount = invoices.size();
				// Without shipment, any rejected invoice (state 2) gives 2, some but not all in
				// state 1 gives 3, and all in state 1 gives 1. Example: states 1, 1, 3 give 3. If
				// none are in state 1 or 2, the default 1 stays.
				if (rejectedCount > 0) {
					state = 2;
				} else if (allApprovedCount > 0 && allApprovedCount < totalCount) {
					state = 3;
				} else if (allApprovedCount == totalCount) {
					state = 1;
				}
			}
			if (StringUtils.isEmpty(hsn) && !CollectionUtils.isEmpty(invoices)) {
				InvoiceInventory invoiceInventory = new InvoiceInventory();
				invoiceInventory.setInvoiceId(invoices.get(0).getInvoiceid());
				List<InvoiceInventory> invoiceInventories = mockInvoiceInventoryMapper.queryAllByLimit(invoiceInventory);
				if (!CollectionUtils.isEmpty(invoiceInventories)) {
					hsn = resolveHsnByOrderId(invoiceInventories.get(0).getSupplierOrder());
				}
			}
			if (!StringUtils.isEmpty(hsn)) {
				JSONObject result = new JSONObject();
				result.put("markId", markId);
				result.put("state", state);
				PushMessage pushMessage = new PushMessage();
				pushMessage.setType(PushTypeEnum.INVOICE_PROGRESS.getType());
				pushMessage.setTypeDescription(PushTypeEnum.INVOICE_PROGRESS.getMessage());
				pushMessage.setHsn(hsn);
				pushMessage.setTime(new Date());
				pushMessage.setPushResult(result.toString());
				mockPushMessageMapper.insert(pushMessage);
			}
		}
		return AjaxResult.success(invoices);
	}

	/**
	 * Lists the Ship rows of a markId with their tracks. state is the Ship type, which the invoice
	 * paths set to "1". map must carry hsn.
	 */
	@Override
	public AjaxResult invoiceWayBill(Map map) {
		String markId = Convert.toStr(map.get("markId"));
		Ship ship = new Ship();
		ship.setMarkId(markId);
		List<Ship> ships = mockShipMapper.selectShipList(ship);
		List<InvoiceShipInfoBO> infoBOS = new ArrayList<>();
		for (Ship o : ships) {
			List<OrderTrack> orderTracks = mockOrderMapper.selectOrderTaskBypackageId(o.getPackageId());
			InvoiceShipInfoBO vo = new InvoiceShipInfoBO();
			vo.setDeliveryId(o.getPackageId());
			vo.setState(o.getType());
			vo.setPostCompany(o.getDeliveryName());
			vo.setPostTime(o.getDeliveryTime());
			// For isJd clients the delivery code must parse as a long and goes to ivcPostId; one
			// code that does not parse ends the whole call with an error, discarding entries
			// already built.
			if (HsnEnum.isJd(map.get("hsn").toString())) {
				try {
					vo.setIvcPostId(Long.parseLong(o.getDeliveryCode()));
				} catch (Exception e) {
					return AjaxResult.error("在京东处理发货单信息时，数据类型对不上，请检查是否为旧数据！");
				}
			}else {
				vo.setPostId(o.getDeliveryCode());
			}
			vo.setOrderTrack(orderTracks);
			infoBOS.add(vo);
		}
		return AjaxResult.success(infoBOS);
	}

	/**
	 * Returns a new token for any request: a fresh UUID serves as both the access and the refresh
	 * token. The error branch is reached only when RspBO.success does not give code "0".
	 */
	@Override
	public AjaxResult accessToken(Map map, HttpServletResponse response) {
		AuthRequestBo request = JSON.parseObject(JSON.toJSONString(map), AuthRequestBo.class);
		RspBO<String> loginRsp = RspBO.success(IdUtil.fastSimpleUUID());
		// 成功
		if (org.apache.commons.lang3.StringUtils.equals(loginRsp.getCode(), "0")) {
			Map<String, Object> tokenBO = new HashMap<>();
			tokenBO.put("access_token", loginRsp.getData());
			tokenBO.put("refresh_token", loginRsp.getData());
			tokenBO.put("time", DateUtil.date());
			// 18 × 60 × 60 = 64800 seconds.
			tokenBO.put("expires_in", 18 * 60 * 60);
			tokenBO.put("refresh_token_expires", "1397205488147");
			return AjaxResult.success(tokenBO);
		}
		return AjaxResult.error(loginRsp.getMessage());
	}

	/**
	 * Returns, per SKU, how many delivered units can still go into an after-sale service.
	 * Delivered quantities are summed per SKU, then every service of the order is subtracted
	 * except those at step 20 (rejected by audit) or 60 (cancelled). Example: 4 delivered, an open
	 * service for 1 and a cancelled one for 2 leave 3. A missing order throws NO_ORDER.
	 */
	public Map<String, Long> getCanServiceSkuByOrderId(String orderId) {
		//根据订单ID查询订单
		Order order = mockOrderMapper.selectOrderByOrderId(orderId);
		//如果订单为空
		if (ObjectUtil.isEmpty(order)) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}
		//根据订单Id获取发货信息
		List<ShipItem> deliveredItemList = mockShipItemMapper.selectDeliveredItemByOrderId(orderId);
		//进行分组统计，重复出现的商品进行数量合并
		Map<String, Long> itemInfo = deliveredItemList.stream().collect(Collectors.groupingBy(ShipItem::getSkuId,
				Collectors.summingLong(ShipItem::getNum)));
		//查询订单Id的所有申请
		List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryByOrderId(orderId);
		// Steps 20 and 60 are the final states written by afterSaleAudit and cancelServiceOrder,
		// so their units become available again.
		for (OrderReturnApply orderReturnApply : orderReturnApplies) {
			if (orderReturnApply.getServiceStep() != 20 && orderReturnApply.getServiceStep() != 60) {
				List<OrderDetail> serviceDetails = mockOrderDetailMapper.queryAllByServiceId(orderReturnApply.getServiceId());
				for (OrderDetail serviceDetail : serviceDetails) {
					Long skuNum = itemInfo.get(serviceDetail.getSkuId());
					skuNum = skuNum - serviceDetail.getSkuNum();
					itemInfo.put(serviceDetail.getSkuId(), skuNum);
				}
			}
		}
		return itemInfo;
	}

    /**
     * Creates an after-sale service order: an apply row at step 10, a customer row, a pickup row
     * with an optional return-address row, and one detail row per SKU. isJd clients send the
     * content as a JSON param, unpacked into the same request fields. Requested quantities are
     * checked against getCanServiceSkuByOrderId. Any exception is logged and marks the transaction
     * rollback-only, so partly written rows are discarded while an error result is returned.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult serviceOrder(ServiceOrderReqBO reqBO) {
        try {
            //基础信息赋值
            OrderReturnApply orderReturnApply = new OrderReturnApply();
            //通用字段赋值
            BeanUtils.copyProperties(reqBO, orderReturnApply);
            if (HsnEnum.isJd(reqBO.getHsn())) {
                if (StringUtils.isNotEmpty(reqBO.getParam())) {
                    JdServiceOrderReqBO convert = JSON.parseObject(reqBO.getParam(), JdServiceOrderReqBO.class);
                    List<Ship> shipList = mockShipMapper.selectShipByOrderId(convert.getOrderId());
                    // isJd applications must map to exactly one package, whose id is stored on the
                    // apply.
                    if (shipList.size() != 1) {
                        return AjaxResult.error("申请售后时，发现京东订单对应的发货单数量不匹配，请联系管理员!");
                    }
                    orderReturnApply.setPackageId(shipList.get(0).getPackageId());
                    orderReturnApply.setServiceId(convert.getThirdApplyId());
                    orderReturnApply.setOrderId(convert.getOrderId());
                    if (ObjectUtil.isNotEmpty(convert)) {
                        // Copying back onto reqBO overwrites same-named request fields with the
                        // parsed param, including orderId, which the quantity check below reads.
                        BeanUtils.copyProperties(convert, reqBO);
                        Integer serviceType = null;
                        reqBO.setPickware(convert.getPickwareInfo());
                        reqBO.setCustomer(convert.getCustomerInfo());
                        List<ServiceOrderReqBO.Detail> detailList = new LinkedList<>();
                        //售后类型一致性判断
                        for (JdServiceOrderReqBO.AfsApplyInfoItem afsApplyInfoItem : convert.getAfsApplyInfoItemList()) {
                            // Every item must share one customerExpect, which becomes the service
                            // type. Example: 10 and 10 pass with type 10; 10 and 20 return an
                            // error.
                            Integer customerExpect = afsApplyInfoItem.getCustomerExpect();
                            if (serviceType != null) {
                                if (!serviceType.equals(customerExpect)) {
                                    return AjaxResult.error("京东申请售后时，申请信息集合暂不支持多种售后服务类型。");
                                }
                            } else {
                                serviceType = customerExpect;
                            }
                            JdServiceOrderReqBO.WareDetailInfo wareDetailInfo = afsApplyInfoItem.getWareDetailInfo();
                            ServiceOrderReqBO.Detail detail = new ServiceOrderReqBO.Detail();
                            detail.setSkuId(wareDetailInfo.getWareId());
                            detail.setSkuNum(wareDetailInfo.getWareNum());
                            detailList.add(detail);
                        }
                        reqBO.setServiceType(serviceType);
                        reqBO.setDetail(detailList);
                        reqBO.setReturnware(convert.getReturnWareInfo());
                        // Question text and pictures come from the first item only.
                        orderReturnApply.setQuestionDesc(convert.getAfsApplyInfoItemList().get(0).getWareDescInfo().getQuestionDesc());
                        orderReturnApply.setQuestionPic(convert.getAfsApplyInfoItemList().get(0).getWareDescInfo().getQuestionPic());
                    }
                } else {
                    return AjaxResult.error("售后申请详情内容为空!");
                }
            } else {
                // Clients that are not isJd get a snowflake id from worker 1 and datacenter 1 as
                // the service id.
                orderReturnApply.setServiceId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            }

            // 校验申请售后的信息是否超过了售后限制
            String orderId = reqBO.getOrderId();
            Map<String, Long> canServiceSkuByOrderId = new HashMap<>();
            // Each detail SKU must have been delivered and must still have at least the requested
            // number available; a SKU never delivered has no entry and fails. Errors here,
            // including a missing order, return before any row is written.
            try {
                canServiceSkuByOrderId = getCanServiceSkuByOrderId(orderId);
                for (ServiceOrderReqBO.Detail detail : reqBO.getDetail()) {
                    Long canNum = canServiceSkuByOrderId.get(detail.getSkuId());
                    if (canNum == null || canNum < detail.getSkuNum().intValue()) {
                        throw new ZTBusinessException("进行售后申请的商品数量不正确！");
                    }
                }
            } catch (Exception e) {
                return AjaxResult.error(e.getMessage());
            }
            // Boolean flags are stored as "1" or "0"; null counts as false.
            if (reqBO.getIsHasPackage() != null && reqBO.getIsHasPackage()) {
                orderReturnApply.setIsHasPackage("1");
            } else {
                orderReturnApply.setIsHasPackage("0");
            }
            if (reqBO.getIsNeedDetectionReport() != null && reqBO.getIsNeedDetectionReport()) {
                orderReturnApply.setIsNeedDetectionReport("1");
            } else {
                orderReturnApply.setIsNeedDetectionReport("0");
            }
            orderReturnApply.setApplyTime(new Date());
            orderReturnApply.setServiceStep(10);
            orderReturnApply.setServiceStepName("服务单环节申请阶段");
            orderReturnApply.setServiceType(reqBO.getServiceType());
            int insert = mockOrderReturnApplyMapper.insert(orderReturnApply);
            if (insert == 0) {
                return AjaxResult.error(BusinessCode.ORDER_ADD_ERROR.getMessage());
            }
            //保存客户表
            List<OrderCustomer> insertOrderCustomerList = new ArrayList<>();
            // The customer is saved under the new serviceId.
            ServiceOrderReqBO.Customer cm = reqBO.getCustomer();
            OrderCustomer cmDTO = new OrderCustomer();
            BeanUtils.copyProperties(cm, cmDTO);
            cmDTO.setServiceId(orderReturnApply.getServiceId());
            insertOrderCustomerList.add(cmDTO);
            if (!CollectionUtils.isEmpty(insertOrderCustomerList)) {
                mockOrderCustomerMapper.insertBatch(insertOrderCustomerList);
            }
            // 售后取件方式保存
            List<OrderReturnware> insertOrderReturnwareList = new ArrayList<>();
            ServiceOrderReqBO.Pickware pickware = reqBO.getPickware();
            // The pickup row is always written with isReturn 0, which getServiceDetailInfo shows
            // as the application and pickup step.
            OrderReturnware rtBO = Convert.convert(OrderReturnware.class, pickware);
            rtBO.setIsReturn(0);
            rtBO.setServiceId(orderReturnApply.getServiceId());
            rtBO.setPickwareStartTime(DateUtil.now());
            insertOrderReturnwareList.add(rtBO);
            //返件方式
            ServiceOrderReqBO.Returnware pw = reqBO.getReturnware();
            // A return address is stored as a second row with isReturn 1, with the returnware
            // fields mapped onto the pickware columns.
            if (pw != null && pw.getReturnwareType() != null) {
                OrderReturnware pwDTO = new OrderReturnware();
                pwDTO.setPickwareType(pw.getReturnwareType());
                pwDTO.setPickwareProvince(pw.getReturnwareProvince());
                pwDTO.setPickwareCity(pw.getReturnwareCity());
                pwDTO.setPickwareCounty(pw.getReturnwareCounty());
                pwDTO.setPickwareAddress(pw.getReturnwareAddress());
                pwDTO.setPickwareVillage(pw.getReturnwareVillage());
                pwDTO.setIsReturn(1);
                pwDTO.setServiceId(orderReturnApply.getServiceId());
                pwDTO.setPickwareStartTime(DateUtil.now());
                insertOrderReturnwareList.add(pwDTO);
            }
            if (!CollectionUtils.isEmpty(insertOrderReturnwareList)) {
                mockOrderReturnwareMapper.insertBatch(insertOrderReturnwareList);
            }
            //保存售后详情
            List<OrderDetail> insertOrderDetailList = new ArrayList<>();

            // Each detail becomes one row under the new serviceId; getCanServiceSkuByOrderId sums
            // these rows on the next application.
            reqBO.getDetail().forEach(de -> {
                OrderDetail deDTO = new OrderDetail();
                BeanUtils.copyProperties(de, deDTO);
                deDTO.setServiceId(orderReturnApply.getServiceId());
                insertOrderDetailList.add(deDTO);
            });
            if (!CollectionUtils.isEmpty(insertOrderDetailList)) {
                mockOrderDetailMapper.insertBatch(insertOrderDetailList);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("serviceId", orderReturnApply.getServiceId());
            return AjaxResult.success(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return AjaxResult.error("申请售后失败：" + e.getMessage());
        }
    }

    /**
     * isJd clients get an empty response object. Other clients must give a serviceId. The stored
     * apply is copied into the response, and each pickup or return row becomes a track entry
     * labelled by isReturn: 0 pickup, 1 goods returned, 2 finished. The result is a one-element
     * list.
     */
    @Override
    public AjaxResult getServiceDetailInfo(ServiceOrderReqBO reqBO) {
        // 京东服务单详情
        if (HsnEnum.isJd(reqBO.getHsn())) {
            JdServiceOrderRspBO jdServiceOrderRspBO = new JdServiceOrderRspBO();
            return AjaxResult.success(jdServiceOrderRspBO);
        } else {
            String serviceId = reqBO.getServiceId();
            if (StringUtils.isEmpty(serviceId)) {
                return AjaxResult.error("服务单不能为空");
            }
            OrderReturnApply orderReturnApply = mockOrderReturnApplyMapper.queryById(reqBO.getServiceId());
            ServiceOrderRspBO serviceOrderRspBO = JSON.parseObject(JSON.toJSONString(orderReturnApply), ServiceOrderRspBO.class);
            OrderReturnware orderReturnware = new OrderReturnware();
            orderReturnware.setServiceId(reqBO.getServiceId());
            List<OrderReturnware> orderReturnwares = mockOrderReturnwareMapper.queryAllByLimit(orderReturnware);
            List<ServiceOrderRspBO.ServiceTrackInfo> serviceTrackInfos = new LinkedList<>();
            for (OrderReturnware returnware : orderReturnwares) {
                ServiceOrderRspBO.ServiceTrackInfo serviceTrackInfo = BeanMapper.map(returnware, ServiceOrderRspBO.ServiceTrackInfo.class);
                serviceTrackInfo.setCreateName("默认用户");
                serviceTrackInfo.setCreateDate(returnware.getPickwareStartTime());
                if (returnware.getIsReturn() == 0) {
                    serviceTrackInfo.setContext("售后申请+上门取件");
                } else if (returnware.getIsReturn() == 1) {
                    serviceTrackInfo.setContext("货物返回");
                } else if (returnware.getIsReturn() == 2) {
                    serviceTrackInfo.setContext("售后完成");
                }
                serviceTrackInfos.add(serviceTrackInfo);
            }
            serviceOrderRspBO.setServiceTrackInfo(serviceTrackInfos);
            // customerExpect is filled with the service step, not the service type.
            serviceOrderRspBO.setCustomerExpect(orderReturnApply.getServiceStep());
            serviceOrderRspBO.setIsHasInvoice(0);
            return AjaxResult.success(Collections.singletonList(serviceOrderRspBO));
        }
    }

    /**
     * Lists the after-sale types configured for a SKU as maps with a single type key; the order
     * must exist. A missing limit row, an unparsable or null afterType, or a non-numeric skuId
     * raises an exception that is rethrown as a configuration error.
     */
    @Override
    public AjaxResult afterType(ServiceAfterTakeReqBO reqBO) {
        if (ObjectUtil.isEmpty(reqBO.getOrderId())) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        Order order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
        if (ObjectUtil.isEmpty(order)) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        List<Object> mapList = new ArrayList<>();
        try {
            ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(reqBO.getSkuId()));
            // afterType is a JSON array of integers in the limit row.
            List<Integer> afterTypeList = productLimitPo.getAfterType() != null ? JSON.parseArray(productLimitPo.getAfterType(), Integer.class) : null;
            // 服务单类型限制
            for (Integer afterType : afterTypeList) {
                Map<String, Integer> map = new HashMap<>();
                map.put("type", afterType);
                mapList.add(map);
            }
            return AjaxResult.success(mapList);
        } catch (Exception e) {
            throw new ZTBusinessException("配置文件有问题，联系管理员:" + e.getMessage());
        }
    }

    /**
     * For each requested ware id, reports the remaining after-sale quantity and translates the
     * SKU's configured codes. Take codes 1, 2 and 3 become pickup types 4, 40 and 7; type codes 1,
     * 2 and 3 become customerExpect 10, 20 and 30. An unknown code, a missing limit row or a
     * non-numeric id turns the whole call into an error result.
     */
    @Override
    public AjaxResult getGoodsAttributes(GetGoodsAttributesReqBo reqBo) {
        List<GetGoodsAttributesRspBo> rspBoList = new LinkedList<>();
        GetGoodsAttributesReqBo.GetGoodsAttributesReqParam param = JSON.parseObject(reqBo.getParam(), GetGoodsAttributesReqBo.GetGoodsAttributesReqParam.class);
        String orderId = param.getOrderId();
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order == null) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        Map<String, Long> canServiceSkuNum = getCanServiceSkuByOrderId(orderId);
        try {
            for (String wareId : param.getWareIds()) {
                GetGoodsAttributesRspBo getGoodsAttributesRspBo = new GetGoodsAttributesRspBo();
                getGoodsAttributesRspBo.setWareId(Long.parseLong(wareId));
                // A ware id never delivered has no entry, so wareNum is null.
                getGoodsAttributesRspBo.setWareNum(canServiceSkuNum.get(wareId));
                ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(wareId));
                List<Integer> afterTakeList = productLimitPo.getAfterTake() != null ? JSON.parseArray(productLimitPo.getAfterTake(), Integer.class) : null;
                List<Integer> afterTypeList = productLimitPo.getAfterType() != null ? JSON.parseArray(productLimitPo.getAfterType(), Integer.class) : null;
                List<Long> customerExpect = new LinkedList<>();
                List<Long> pickupWareType = new LinkedList<>();
                assert afterTakeList != null;
                for (Integer afterTake : afterTakeList) {
                    switch (afterTake) {
                        case 1:
                            pickupWareType.add(4L);
                            break;
                        case 2:
                            pickupWareType.add(40L);
                            break;
                        case 3:
                            pickupWareType.add(7L);
                            break;
                        default:
                            throw new ZTBusinessException("售后服务取件方式类型错误！");
                    }
                }
                assert afterTypeList != null;
                for (Integer afterType : afterTypeList) {
                    switch (afterType) {
                        case 1:
                            customerExpect.add(10L);
                            break;
                        case 2:
                            customerExpect.add(20L);
                            break;
                        case 3:
                            customerExpect.add(30L);
                            break;
                        default:
                            throw new ZTBusinessException("售后服务类型错误！");
                    }
                }
                getGoodsAttributesRspBo.setCustomerExpect(customerExpect);
                getGoodsAttributesRspBo.setPickupWareType(pickupWareType);
                rspBoList.add(getGoodsAttributesRspBo);
            }
        } catch (Exception e) {
            return AjaxResult.error(e.getMessage());
        }
        return AjaxResult.success(rspBoList);
    }

	/**
	 * Works like afterType, but lists the SKU's configured afterTake codes instead of its types.
	 */
	@Override
	public AjaxResult afterTake(ServiceAfterTakeReqBO reqBO) {
		// 判断参数
		if (ObjectUtil.isEmpty(reqBO.getOrderId())) {
			return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
		}

		Order order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
		if (ObjectUtil.isEmpty(order)) {
			return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
		}

		List<Object> mapList = new ArrayList<>();

		try {
			ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(reqBO.getSkuId()));
			List<Integer> afterTakeList = productLimitPo.getAfterTake() != null ? JSON.parseArray(productLimitPo.getAfterTake(), Integer.class) : null;

			for (Integer afterTake : afterTakeList) {
				Map map = new HashMap();
				map.put("type", afterTake);
				mapList.add(map);
			}

			return AjaxResult.success(mapList);
		} catch (Exception e) {
			throw new ZTBusinessException("配置文件有问题，联系管理员:" + e.getMessage());
		}
	}

	@Override
	public AjaxResult updateSendSku(FjdAfterSaleDeliverGoodsInfoReqBO reqBO) {
		return AjaxResult.success();
	}

	@Override
	public AjaxResult updateSendInfo(JdAfterSaleDeliverGoodsInfoReqBO reqBO) {
		return AjaxResult.success();
	}

	@Override
	public AjaxResult confirmAfsOrder(JSONObject reqBO) {
		return AjaxResult.success();
	}

	/**
	 * Cancels an after-sale service that is still at step 10: it moves to step 60, named 取消, with
	 * isDel 1. isJd clients identify the service through thirdApplyId inside a JSON param.
	 * getCanServiceSkuByOrderId ignores step 60, so the units become available again.
	 */
	@Override
	public AjaxResult cancelServiceOrder(CancelServiceOrderReqBO reqBO) {
		String serviceId;
		if (HsnEnum.isJd(reqBO.getHsn())) {
			CancelServiceOrderReqBO.CancelServiceOrderJdParam param
					= JSON.parseObject(reqBO.getParam(), CancelServiceOrderReqBO.CancelServiceOrderJdParam.class);
			serviceId = param.getThirdApplyId();
		} else {
			serviceId = reqBO.getServiceId();
		}
		OrderReturnApply queryOrderReturn = mockOrderReturnApplyMapper.queryById(serviceId);
		if (ObjectUtil.isEmpty(queryOrderReturn)) {
			return AjaxResult.error("售后服务单不存在");
		}

		// Only a service still waiting for audit can be cancelled.
		if (queryOrderReturn.getServiceStep() != 10) {
			return AjaxResult.error("不在审核阶段");
		}

		OrderReturnApply orderReturnApply = new OrderReturnApply();
		orderReturnApply.setServiceId(serviceId);
		orderReturnApply.setServiceStep(60);
		orderReturnApply.setServiceStepName("取消");
		// 表示删除
		orderReturnApply.setIsDel(1);
		mockOrderReturnApplyMapper.update(orderReturnApply);
		return AjaxResult.success();
	}

	/**
	 * Applies an audit decision to a service. An id missing from the normal table is tried as an
	 * activity service, which must be at step 10: audit 1 rejects it (step 20), audit 0 completes
	 * it (step 50), and a WELFARE_SERVICE_ORDER_STATUS push goes to the activity order's source.
	 * Normal services must be at step 10 or 40; for isJd orders the allowed moves depend on the
	 * pickup type, while other clients accept any audit value.
	 */
	@Override
	public AjaxResult afterSaleAudit(ServiceAfterSaleAuditReqBO reqBO) {
		OrderReturnApply queryOrderReturn = mockOrderReturnApplyMapper.queryById(reqBO.getServiceId());
		if (ObjectUtil.isEmpty(queryOrderReturn)) {
			ActivityServiceOrderPo activityServiceOrder = mockActivityServiceOrderMapper.selectByPrimaryKey(reqBO.getServiceId());
			if (activityServiceOrder != null) {
				if (activityServiceOrder.getServiceStep() != 10) {
					throw new ZTBusinessException("福利售后单不在审核阶段");
				}
				ActivityServiceOrderPo updatePo = new ActivityServiceOrderPo();
				updatePo.setServiceId(reqBO.getServiceId());
				if (reqBO.getAudit() == 1) {
					// 审批不通过
					updatePo.setServiceStep(20);
					updatePo.setServiceStepName("审核不通过");
				} else if (reqBO.getAudit() == 0) {
					// 完成：审批通过
					updatePo.setServiceStep(50);
					updatePo.setServiceStepName("完成");
				} else {
					throw new ZTBusinessException("售后审批提交的状态错误！");
				}
				// 更新服务单状态
				mockActivityServiceOrderMapper.updateByPrimaryKeySelective(updatePo);
				// 回推售后状态
				ActivityOrderPo welfareActOrder = mockActivityOrderMapper.selectByOrderId(activityServiceOrder.getOrderId());
				// When the activity order is missing, the message goes to HsnEnum.ZKHEM's code.
				String welfareHsn = welfareActOrder != null ? welfareActOrder.getOrderSource() : HsnEnum.ZKHEM.getCode();
				JSONObject pushResult = new JSONObject();
				pushResult.put("orderId", activityServiceOrder.getOrderId());
				pushResult.put("extActivityId", activityServiceOrder.getExtActivityId());
				pushResult.put("serviceId", reqBO.getServiceId());
				pushOrderService(new PushMessage()
						.setType(PushTypeEnum.WELFARE_SERVICE_ORDER_STATUS.getType())
						.setHsn(welfareHsn)
						.setPushResult(pushResult.toString()));
				return AjaxResult.success();
			}
			throw new ZTBusinessException(BusinessCode.ORDER_RETURN_ERROR.getMessage());
		}

		// Only step 10 (applied) and step 40 (waiting for the customer) can be audited.
		if (!queryOrderReturn.getServiceStep().equals(10)
				&& !queryOrderReturn.getServiceStep().equals(40)) {
			throw new ZTBusinessException(BusinessCode.ORDER_RETURN_NO_APPLY_STATE.getMessage());
		}
		Order order = mockOrderMapper.selectOrderByOrderId(queryOrderReturn.getOrderId());
		if (ObjectUtil.isEmpty(order)) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}

		OrderReturnApply updateOrderReturn = new OrderReturnApply();
		updateOrderReturn.setServiceId(reqBO.getServiceId());

		// A finishing returnware row with isReturn 2 is prepared for every path. isJd inserts it
		// only when rejecting or completing; other clients always insert it.
		OrderReturnware overOrderReturnware = new OrderReturnware();
		overOrderReturnware.setPickwareStartTime(DateUtil.now());
		overOrderReturnware.setIsReturn(2);
		overOrderReturnware.setServiceId(reqBO.getServiceId());


		if (HsnEnum.isJd(order.getHsn())) {
			JSONObject jsonObject = new JSONObject();
			OrderReturnware orderReturnware = mockOrderReturnwareMapper.qryOrderReturnByServiceId(reqBO.getServiceId());
			// isJd rules: audit 1 rejects from step 10 or 40 (step 20, applyStep 70). Audit 0
			// completes from step 40 with pickup type 40, or from step 10 with any other pickup
			// type (step 50, applyStep 60). Audit 2 moves a step-10 service with pickup type 40 to
			// step 40 (applyStep 20). Every other combination throws.
			if (reqBO.getAudit().intValue() == 1) {
				updateOrderReturn.setServiceStep(20);
				updateOrderReturn.setServiceStepName("审核不通过");
				jsonObject.put("applyStep", 70);
				jsonObject.put("stepPassType", 30);
				mockOrderReturnwareMapper.insert(overOrderReturnware);
			} else if (reqBO.getAudit().intValue() == 0) { // 通过
				if (orderReturnware == null || orderReturnware.getPickwareType() == null) {
					throw new ZTBusinessException("售后单状态错误！");
				}

				if (orderReturnware.getPickwareType() == 40 && queryOrderReturn.getServiceStep() == 40) { //当前取件方式为客户发货，审批环节为待用户确认，确认完成
					jsonObject.put("applyStep", 60);
					updateOrderReturn.setServiceStep(50);
					updateOrderReturn.setServiceStepName("完成");
					mockOrderReturnwareMapper.insert(overOrderReturnware);
				} else if (orderReturnware.getPickwareType() != 40 && queryOrderReturn.getServiceStep() == 10) { // 当前取件方式不为客户发货，当前审批环节为审批申请，审批通过
					jsonObject.put("applyStep", 60);
					updateOrderReturn.setServiceStep(50);
					updateOrderReturn.setServiceStepName("完成");
					mockOrderReturnwareMapper.insert(overOrderReturnware);
				} else {
					throw new ZTBusinessException("售后单状态错误！");
				}
			} else if (reqBO.getAudit().intValue() == 2) {
				if (orderReturnware == null || orderReturnware.getPickwareType() == null || orderReturnware.getPickwareType() != 40) {
					throw new ZTBusinessException("需要审批的售后单取件方式不为客户发货，无需审批，可直接完成！");
				}

				if (queryOrderReturn.getServiceStep() == 10) { //当前取件方式为客户发货，审批环节为审批申请，转为待用户确认
					jsonObject.put("applyStep", 20);
					jsonObject.put("stepPassType", 10);
					updateOrderReturn.setServiceStep(40);
					updateOrderReturn.setServiceStepName("待用户确认（客户发货专属状态）");
				} else {
					throw new ZTBusinessException("售后单状态错误！客户发货取件方式没有在审批申请状态中！");
				}
			} else {
				throw new ZTBusinessException("售后审批提交的状态错误！");
			}

			jsonObject.put("isOffline", true);
			jsonObject.put("expectationChanged", true);
			jsonObject.put("orderId", order.getOrderId());
			jsonObject.put("contractNumber", null);
			jsonObject.put("thirdApplyId", reqBO.getServiceId());
			jsonObject.put("pin","统一京东模拟账户");
			// originalOrderId is the order itself when it has no pOrder or is a parent, and the
			// parent's id when it is a child.
			if (StringUtils.isEmpty(order.getPOrder()) || "0".equals(order.getPOrder())) {
				jsonObject.put("originalOrderId", order.getOrderId());
			}else {
				jsonObject.put("originalOrderId", order.getPOrder());
			}
			// The step update and the JD_AFTER_ORDER_STATUS_CHANGE push happen only after all
			// checks pass, so a throw above changes nothing.
			mockOrderReturnApplyMapper.update(updateOrderReturn);
			pushOrderService(new PushMessage().setType(PushTypeEnum.JD_AFTER_ORDER_STATUS_CHANGE.getType()).setHsn(order.getHsn()).setPushResult(jsonObject.toString()));

		} else {
			// For other clients the decision is taken as given: 1 rejects, 2 waits for the
			// customer, and any other value completes.
			mockOrderReturnwareMapper.insert(overOrderReturnware);
			if (reqBO.getAudit() == 1) {
				// 审批不通过
				updateOrderReturn.setServiceStep(20);
				updateOrderReturn.setServiceStepName("审核不通过");
			} else if (reqBO.getAudit() == 2) {
				updateOrderReturn.setServiceStep(40);
				updateOrderReturn.setServiceStepName("待用户确认（客户发货专属状态）");
			} else {
				// 完成：审批通过
				updateOrderReturn.setServiceStep(50);
				updateOrderReturn.setServiceStepName("完成");
			}

			mockOrderReturnApplyMapper.update(updateOrderReturn);
			// Push type 102 maps audit 0 to state 1, audit 1 to state 2, and anything else to 0.
			pushOrderService(new PushMessage().setType(102).setHsn(order.getHsn()).setPushResult(
					JSONUtil.createObj().put("serviceId", reqBO.getServiceId())
							.put("state", reqBO.getAudit() == 0 ? 1 :
									(reqBO.getAudit() == 1 ? 2 : 0)).toString()));
		}
		return AjaxResult.success();
	}

	/**
	 * Reports per SKU the ordered, shipped and still waiting quantities; a missing order throws
	 * NO_ORDER.
	 */
	@Override
	public AjaxResult getShipByOrderId(ShipItemQryReqBO shipBO) {
		Order order = mockOrderMapper.selectOrderByOrderId(shipBO.getOrderId());
		if (ObjectUtil.isEmpty(order)) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}

		List<OrderShipItemInfoBO> rspList;
		List<Order> restList=new ArrayList<>();
		// For a parent, the items and ship items of all children are combined, so one SKU spread
		// over several children is summed into one row labelled with the first child's orderId.
		if (!StringUtils.isEmpty(order.getPOrder()) && "0".equals(order.getPOrder())) {
			Order orderSons=new Order();
			orderSons.setPOrder(order.getOrderId());
			List<Order> orders=mockOrderMapper.selectOrderList(orderSons);
			restList.addAll(orders);
			List<String> orderIds=orders.stream().map(Order::getOrderId).collect(Collectors.toList());
			List<OrderItem> orderItemList=mockOrderItemMapper.selectOrderItemByOrderIds(orderIds);
			List<ShipItem> shipItemList=mockShipItemMapper.selectShipItemByOrderIds(orderIds);
			rspList=orderItemRspList(orderItemList,shipItemList);
		}else {
			OrderItem orderItem = new OrderItem();
			orderItem.setOrderId(order.getOrderId());
			List<OrderItem> orderItemList = mockOrderItemMapper.selectOrderItemList(orderItem);
			ShipItem shipItem = new ShipItem();
			shipItem.setOrderId(order.getOrderId());
			List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
			rspList=orderItemRspList(orderItemList,shipItems);
		}
		return AjaxResult.success(rspList);
	}

	/**
	 * Groups order items and ship items by SKU and sums each side. Only SKUs present in the order
	 * items are reported. Example: ordered lines of 3 and 2 with 4 shipped give num 5, shippedNum
	 * 4 and waitShipmentsNum 1.
	 */
	private List<OrderShipItemInfoBO> orderItemRspList(List<OrderItem> zsl,List<ShipItem> yfh){
		List<OrderShipItemInfoBO> rspList = new ArrayList<>();
		// Ship items with num 0 or less are ignored; type-0 shipping never stores such lines.
		Map<String, List<ShipItem>> yfhMap = yfh.stream().filter(f -> f.getNum() > 0).collect(Collectors.groupingBy(ShipItem::getSkuId));
		Map<String,List<OrderItem>> zslMap=zsl.stream().collect(Collectors.groupingBy(OrderItem::getSkuId));
		for(String skuId:zslMap.keySet()){
			List<OrderItem> zslItemList = zslMap.get(skuId);
			List<ShipItem> yfhItemList = yfhMap.get(skuId);
			OrderShipItemInfoBO rsp = new OrderShipItemInfoBO();
			rsp.setOrderId(zslItemList.get(0).getOrderId());
			rsp.setSkuId(skuId);
			Long zslNum = zslItemList.stream().map(OrderItem::getNum).reduce(0L, Long::sum);
			Long yfhNum = 0L;
			if (!ObjectUtil.isEmpty(yfhItemList)) {
				yfhNum = yfhItemList.stream().map(ShipItem::getNum).reduce(0L, Long::sum);
			}
			rsp.setNum(zslNum);
			rsp.setShippedNum(yfhNum);
			rsp.setWaitShipmentsNum(zslNum - yfhNum);
			rspList.add(rsp);
		}
		return rspList;
	}

	/**
	 * Returns the order's ship items with a positive quantity; an empty orderId throws NO_ORDER.
	 */
	@Override
	public AjaxResult getShipPackageByOrderId(ShipItemQryReqBO shipBO) {
		ShipItem orderItem = new ShipItem();
		if (StringUtils.isEmpty(shipBO.getOrderId())) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}
		orderItem.setOrderId(shipBO.getOrderId());
		List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(orderItem);
		List<ShipItem> collect = shipItems.stream().filter(f -> f.getNum() > 0).collect(Collectors.toList());
		for (ShipItem item : collect) {
		}
		return AjaxResult.success(collect);
	}

    /**
     * 模拟推送
     *
     */
    @Override
    @Transactional
    public AjaxResult insertMockPushMessage(InsertMockPushMessageReqBO reqBO) {

        // 请求中的消息号
        Integer type = reqBO.getType();
        // 返回数据对象 （定义点）
        PushMessage pushMessage = new PushMessage();
        // 消息推送数据 （定义点）
        JSONObject jsonObject = new JSONObject();
        // Validates a push request against stored data, then stores one push message. Each type
        // checks that the referenced order, package, service or invoice exists and belongs to the
        // given hsn, fills a JSON payload and picks the push type. An unknown type returns an
        // error without writing. For invoice types 1014 and 1015, hsn is replaced by the source of
        // the invoice's order. The stored description joins the hsn name, the type text and the
        // type number with dashes.
        String hsn = reqBO.getHsn();

        // 推送判断
        switch (type) {
            // 消息推送 - 妥投或拒收推送
            case 5:
                // Type 5: state 1 means delivered and 2 rejected; other values throw before any
                // lookup.
                if (reqBO.getState() == 1) {
                    pushMessage.setTypeDescription(PushTypeEnum.ORDER_ACCEPTED.getMessage());
                } else if (reqBO.getState() == 2) {
                    pushMessage.setTypeDescription(PushTypeEnum.ORDER_REJECTED.getMessage());
                } else {
                    throw new ZTBusinessException("妥投或拒收类型错误!");
                }
                ActivityOrderPo welfareOrder = null;
                // Activity clients with an orderId are checked against the activity table first; a
                // hit skips the ship item checks below.
                if (HsnEnum.isActivity(hsn) && !StringUtils.isEmpty(reqBO.getOrderId())) {
                    // 补充福利单是否存在的判断
                    welfareOrder = mockActivityOrderMapper.selectByOrderId(reqBO.getOrderId());
                }
                String orderId;
                if (welfareOrder != null) {
                    // 福利单数据
                    if (!hsn.equals(welfareOrder.getOrderSource())) {
                        throw new ZTBusinessException("hsn不匹配!");
                    }
                    orderId = reqBO.getOrderId();
                    // 数据封装
                    jsonObject.put("orderId", orderId);
                    jsonObject.put("orderType", reqBO.getOrderType());
                    jsonObject.put("state", reqBO.getState());
                    jsonObject.put("extActivityId", welfareOrder.getExtActivityId());
                    pushMessage.setType(PushTypeEnum.ORDER_ACCEPTED.getType());
                    break;
                }
                Order order;
                List<ShipItem> shipItems;
                // orderType 2 needs a packageId, and the package id is pushed as orderId;
                // orderType 1 needs an orderId. Any other combination throws.
                if (reqBO.getOrderType() == 2 && !StringUtils.isEmpty(reqBO.getPackageId())) {
                    // 按发货单查找订单
                    Ship ship = mockShipMapper.selectShipByPackgeId(reqBO.getPackageId());
                    shipItems = mockShipItemMapper.selectShipItemByShipIds(Collections.singletonList(reqBO.getPackageId()));
                    if (ship == null) {
                        throw new ZTBusinessException("发货单不存在!");
                    }
                    order = mockOrderMapper.selectOrderByOrderId(ship.getOrderId());
                    orderId = reqBO.getPackageId();
                } else if (reqBO.getOrderType() == 1 && !StringUtils.isEmpty(reqBO.getOrderId())) {
                    // 普通单
                    order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
                    shipItems = mockShipItemMapper.selectShipItemByOrderIds(Collections.singletonList(reqBO.getOrderId()));
                    orderId = reqBO.getOrderId();
                } else {
                    throw new ZTBusinessException("推送妥投消息参数错误!");
                }
                if (order == null) {
                    throw new ZTBusinessException("订单不存在!");
                }
                if (!hsn.equals(order.getHsn())) {
                    throw new ZTBusinessException("hsn不匹配!");
                }
                // Every selected ship item must already carry a status, set by dlokOrRefuseOrder
                // or confirmReceived, or the push is refused.
                for (ShipItem shipItem : shipItems) {
                    if (shipItem.getStatus() == null) {
                        throw new ZTBusinessException("该发货单/订单没有执行妥投或拒收操作！");
                    }
                }
                // 数据封装
                jsonObject.put("orderId", orderId);
                jsonObject.put("orderType", reqBO.getOrderType());
                jsonObject.put("state", reqBO.getState());
                pushMessage.setType(PushTypeEnum.ORDER_ACCEPTED.getType());
                break;

            // 福利平台订单推送
            case 100:
                // 校验必填参数
                if (StringUtils.isEmpty(reqBO.getOrderId())) {
                    throw new ZTBusinessException("福利订单状态推送: orderId不能为空!");
                }
                // Type 100: the activity order must exist and match hsn; extActivityId falls back
                // to the order's own when the request has none.
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(reqBO.getOrderId());
                if (activityOrder == null) {
                    throw new ZTBusinessException("福利订单不存在!");
                }
                if (!hsn.equals(activityOrder.getOrderSource())) {
                    throw new ZTBusinessException("hsn不匹配!");
                }
                String extActivityId = reqBO.getExtActivityId();
                if (StringUtils.isEmpty(extActivityId)) {
                    extActivityId = activityOrder.getExtActivityId();
                }
                // 数据封装
                jsonObject.put("orderId", reqBO.getOrderId());
                jsonObject.put("extActivityId", extActivityId);
                pushMessage.setType(PushTypeEnum.WELFARE_ORDER_STATUS.getType());
                pushMessage.setTypeDescription(PushTypeEnum.WELFARE_ORDER_STATUS.getMessage());
                break;

            // 订单拆单后发货通知
            case 101:
                // 获取推送数据
                Ship ship = new Ship();
                ship.setOrderId(reqBO.getOrderId());
                ship.setPackageId(reqBO.getPackageId());
                // Type 101: the orderId and packageId pair must match at least one Ship row. isJd
                // clients get JD_ORDER_SPLIT_SHIP, others ORDER_SPLIT_SHIP.
                List<Ship> ships = mockShipMapper.selectShipList(ship);
                if (ships.isEmpty()) {
                    if(HsnEnum.isActivity(hsn)){
                        throw new ZTBusinessException("该福利订单没有关联的发货单记录，请先创建发货单!");
                    }else {
                        throw new ZTBusinessException("该订单和发货单不匹配!");
                    }
                }
                // 数据封装
                jsonObject.put("orderId", reqBO.getOrderId());
                jsonObject.put("packageId", reqBO.getPackageId());
                if(HsnEnum.isJd(reqBO.getHsn())){
                    pushMessage.setType(PushTypeEnum.JD_ORDER_SPLIT_SHIP.getType());
                    pushMessage.setTypeDescription(PushTypeEnum.JD_ORDER_SPLIT_SHIP.getMessage());
                }else {
                    pushMessage.setType(PushTypeEnum.ORDER_SPLIT_SHIP.getType());
                    pushMessage.setTypeDescription(PushTypeEnum.ORDER_SPLIT_SHIP.getMessage());
                }
                break;

            case 102:
                // 售后单状态推送（普通售后单与福利售后单）
                // 使用普通售后查询
                OrderReturnApply orderReturnApply = new OrderReturnApply();
                orderReturnApply.setServiceId(reqBO.getServiceId());
                // Type 102: the id is looked up as a normal service first, and as an activity
                // service only when no normal one exists. Activity services accept state 1, or
                // state 2 only at step 20.
                List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryAllByLimit(orderReturnApply);
                ActivityServiceOrderPo welfareServiceOrder = null;
                if (orderReturnApplies.isEmpty()) {
                    // 使用福利售后查询
                    welfareServiceOrder = mockActivityServiceOrderMapper.selectByPrimaryKey(reqBO.getServiceId());
                }
                if (welfareServiceOrder != null) {
                    // 福利售后条件
                    ActivityOrderPo welfareActOrder = mockActivityOrderMapper.selectByOrderId(welfareServiceOrder.getOrderId());
                    if (welfareActOrder == null) {
                        throw new ZTBusinessException("该福利售后单绑定的订单不存在!");
                    }
                    if (!hsn.equals(welfareActOrder.getOrderSource())) {
                        throw new ZTBusinessException("hsn不匹配!");
                    }
                    // 福利售后判定
                    if (reqBO.getState() == 1) {
                        pushMessage.setTypeDescription(PushTypeEnum.RETURN_ORDER_SUCCESS.getMessage());
                    } else if (reqBO.getState() == 2) {
                        pushMessage.setTypeDescription(PushTypeEnum.RETURN_ORDER_FAIL.getMessage());
                        if (welfareServiceOrder.getServiceStep() != 20) {
                            throw new ZTBusinessException("该福利售后单状态不为失败!");
                        }
                    } else {
                        throw new ZTBusinessException("售后服务单状态类型错误!");
                    }
                    pushMessage.setType(PushTypeEnum.RETURN_ORDER_FAIL.getType());
                    // 数据封装
                    jsonObject.put("state", reqBO.getState());
                    jsonObject.put("serviceId", reqBO.getServiceId());
                    jsonObject.put("orderId", welfareServiceOrder.getOrderId());
                    jsonObject.put("extActivityId", welfareServiceOrder.getExtActivityId());
                    break;
                }

                // 普通售后判定
                if (orderReturnApplies.size() == 1) {
                    // A normal service must match exactly one row. Every path in this branch
                    // either breaks or throws, so nothing falls through into case 106.
                    orderReturnApply = orderReturnApplies.get(0);
                    // 校验数据中的订单和售后单
                    orderId = orderReturnApply.getOrderId();
                    Order searchOrder = mockOrderMapper.selectOrderByOrderId(orderId);
                    if (searchOrder == null) {
                        throw new ZTBusinessException("该售后单绑定的订单不存在!");
                    }
                    if (!hsn.equals(searchOrder.getHsn())) {
                        throw new ZTBusinessException("hsn不匹配!");
                    }
                    // isJd rules: state 1 needs step 50 (applyStep 60) or step 40 (applyStep 20
                    // with stepPassType 10), and state 2 needs step 20 (applyStep 70). Other
                    // clients need step 50 for state 1 and step 20 for state 2.
                    if (HsnEnum.isJd(reqBO.getHsn())) {
                        if (reqBO.getState() == 1) {
                            // 状态 1: 成功  2: 失败
                            // 数据封装
                            pushMessage.setTypeDescription(PushTypeEnum.JD_AFTER_ORDER_STATUS_CHANGE.getMessage());
                            if (orderReturnApply.getServiceStep() == 50) {
                                // 完成状态
                                jsonObject.put("applyStep", 60);
                            } else if (orderReturnApply.getServiceStep() == 40) {
                                // 审批通过
                                jsonObject.put("applyStep", 20);
                                jsonObject.put("stepPassType", 10);
                            } else {
                                throw new ZTBusinessException("该售后单状态不为完成或审批不为通过!");
                            }
                        } else if (reqBO.getState() == 2) {
                            pushMessage.setTypeDescription(PushTypeEnum.JD_AFTER_ORDER_STATUS_CHANGE.getMessage());
                            if (orderReturnApply.getServiceStep() != 20) {
                                throw new ZTBusinessException("该售后单状态不为失败!");
                            }
                            jsonObject.put("applyStep", 70);
                            jsonObject.put("stepPassType", 30);
                        } else {
                            throw new ZTBusinessException("售后服务单状态类型错误!");
                        }
                        pushMessage.setType(PushTypeEnum.JD_AFTER_ORDER_STATUS_CHANGE.getType());
                        // 京东售后数据
                        jsonObject.put("pin", "统一京东模拟账户");   // 固定
                        jsonObject.put("isOffline", true);     // 默认 - true
                        jsonObject.put("expectationChanged", true);
                        jsonObject.put("thirdApplyId", reqBO.getServiceId());
                        jsonObject.put("contractNumber", null);   // 京东售后信息无合同单
                        jsonObject.put("orderId", orderId);
                        if(StringUtils.isEmpty(searchOrder.getPOrder()) || "0".equals(searchOrder.getPOrder())){
                            jsonObject.put("originalOrderId", orderId);
                        }else {
                            jsonObject.put("originalOrderId", searchOrder.getPOrder());
                        }
                        break;
                    } else {
                        if (reqBO.getState() == 1) {
                            // 状态 1: 成功  2: 失败
                            // 数据封装
                            pushMessage.setTypeDescription(PushTypeEnum.RETURN_ORDER_SUCCESS.getMessage());
                            if (orderReturnApply.getServiceStep() != 50) {
                                throw new ZTBusinessException("该售后单状态不为完成!");
                            }
                        } else if (reqBO.getState() == 2) {
                            pushMessage.setTypeDescription(PushTypeEnum.RETURN_ORDER_FAIL.getMessage());
                            if (orderReturnApply.getServiceStep() != 20) {
                                throw new ZTBusinessException("该售后单状态不为失败!");
                            }
                        } else {
                            throw new ZTBusinessException("售后服务单状态类型错误!");
                        }
                        pushMessage.setType(PushTypeEnum.RETURN_ORDER_FAIL.getType());
                        // 数据封装
                        jsonObject.put("state", reqBO.getState());
                        jsonObject.put("serviceId", reqBO.getServiceId());
                        break;
                    }
                } else {
                    throw new ZTBusinessException("售后服务单错误，共查到了" + orderReturnApplies.size() + "条售后单");
                }

            // 订单取消结果通知
            case 106:
                // Type 106, cancellation result: state 0 requires a cancelled order (status or
                // orderState 4), and state 1 one that is not cancelled. Normal orders are tried
                // first, then activity orders, which also send extActivityId.
                Order order2 = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
                if (order2 == null) {
                    // order为空 对福利订单进行查找
                    ActivityOrderPo actOrder = mockActivityOrderMapper.selectByOrderId(reqBO.getOrderId());
                    if (actOrder == null) {
                        throw new ZTBusinessException("订单不存在!");
                    }
                    if (!hsn.equals(actOrder.getOrderSource())) {
                        throw new ZTBusinessException("hsn不匹配!");
                    }
                    // 取消结果判断  取消成功 -> 订单状态 4 值为0
                    if (actOrder.getOrderState() == 4 && reqBO.getState() == 0) {
                        pushMessage.setTypeDescription(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getMessage());
                    } else if (actOrder.getOrderState() != 4 && reqBO.getState() == 1) {
                        pushMessage.setTypeDescription(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_FAIL.getMessage());
                    } else {
                        throw new ZTBusinessException("该订单的状态与预期不合!");
                    }
                    // 数据封装
                    jsonObject.put("state", reqBO.getState()); // 0 成功 1失败
                    jsonObject.put("orderId", reqBO.getOrderId());
                    jsonObject.put("extActivityId", actOrder.getExtActivityId());
                } else {
                    // 校验 hsn
                    if (!hsn.equals(order2.getHsn())) {
                        throw new ZTBusinessException("hsn不匹配!");
                    }
                    // 取消结果判断  取消成功 -> 订单状态 4
                    if (order2.getStatus() == 4 && reqBO.getState() == 0) {
                        pushMessage.setTypeDescription(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getMessage());
                    } else if (order2.getStatus() != 4 && reqBO.getState() == 1) {
                        pushMessage.setTypeDescription(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_FAIL.getMessage());
                    } else {
                        throw new ZTBusinessException("该订单的状态与预期不合!");
                    }
                    // 数据封装
                    jsonObject.put("state", reqBO.getState());
                    jsonObject.put("orderId", reqBO.getOrderId());
                }
                pushMessage.setType(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getType());
                break;

            // 福利平台售后单
            case 1000:
                // 校验必填参数
                if (StringUtils.isEmpty(reqBO.getServiceId())) {
                    throw new ZTBusinessException("福利售后单状态推送: serviceId不能为空!");
                }
                // Type 1000: the activity service must exist; the payload carries its orderId and
                // extActivityId, the latter from the request when given.
                ActivityServiceOrderPo serviceOrder = mockActivityServiceOrderMapper.selectByPrimaryKey(reqBO.getServiceId());
                if (serviceOrder == null) {
                    throw new ZTBusinessException("福利售后单不存在!");
                }
                String svcOrderId = serviceOrder.getOrderId();
                String svcExtActivityId = reqBO.getExtActivityId();
                if (StringUtils.isEmpty(svcExtActivityId)) {
                    svcExtActivityId = serviceOrder.getExtActivityId();
                }
                // 数据封装
                jsonObject.put("orderId", svcOrderId);
                jsonObject.put("extActivityId", svcExtActivityId);
                pushMessage.setType(PushTypeEnum.WELFARE_SERVICE_ORDER_STATUS.getType());
                pushMessage.setTypeDescription(PushTypeEnum.WELFARE_SERVICE_ORDER_STATUS.getMessage());
                break;
            case 1014:
                //发票取消结果通知
                Invoice invoice = new Invoice();
                invoice.setMarkId(reqBO.getMarkId());
                // Type 1014: the markId must have invoices, and hsn comes from the supplier order
                // of the first line of the first invoice; an invoice without lines throws here.
                List<Invoice> invoices = mockInvoiceMapper.queryAllByLimit(invoice);
                if (ObjectUtil.isEmpty(invoices)) {
                    throw new ZTBusinessException("该发票不存在!");
                }
                InvoiceInventory invoiceInventory = new InvoiceInventory();
                invoiceInventory.setInvoiceId(invoices.get(0).getInvoiceid());
                List<InvoiceInventory> invoiceInventories = mockInvoiceInventoryMapper.queryAllByLimit(invoiceInventory);

                // 获取hsn 根据发票明细的供应商订单号查询hsn
                hsn = resolveHsnByOrderId(invoiceInventories.get(0).getSupplierOrder());
                // An order id found in neither the order nor the activity table leaves hsn null.
                if (hsn == null) {
                    throw new ZTBusinessException("无法识别发票明细对应的订单来源!");
                }
                // State 0 agrees to the cancellation and sets every invoice of the markId to
                // INT_THREE; any other state rejects it and sets them back to INT_ONE.
                if (reqBO.getState() == 0) {
                    pushMessage.setTypeDescription(PushTypeEnum.RETURN_CANCEL_INVOICE_SUCCESS.getMessage());
                    jsonObject.put("resultDesc", "同意");
                    invoice.setState(OrderCommConstant.INT_THREE);
                } else {
                    pushMessage.setTypeDescription(PushTypeEnum.RETURN_CANCEL_INVOICE_FAIL.getMessage());
                    invoice.setState(OrderCommConstant.INT_ONE);
                    jsonObject.put("resultDesc", "驳回");
                }
                // The invoice object that served as the query filter is reused as the update, so
                // it carries only the markId and the new state.
                mockInvoiceMapper.updateByMarkId(invoice, invoice.getMarkId());
                jsonObject.put("markId", reqBO.getMarkId());
                jsonObject.put("cancelResult", reqBO.getState());
                pushMessage.setType(PushTypeEnum.RETURN_CANCEL_INVOICE_SUCCESS.getType());
                break;

            case 1015:
                //发票重新出票结果通知
                Invoice invoice2 = new Invoice();
                invoice2.setMarkId(reqBO.getMarkId());
                List<Invoice> invoices2 = mockInvoiceMapper.queryAllByLimit(invoice2);
                if (ObjectUtil.isEmpty(invoices2)) {
                    throw new ZTBusinessException("该发票不存在!");
                }else {
                    // Type 1015: every invoice of the markId must be in state 0 or 1, and the push
                    // carries only the markId.
                    invoices2.forEach(item -> {
                        if (item.getState() != 1 && item.getState() != 0) {
                            throw new ZTBusinessException("该发票不存在！");
                        }
                    });
                }
                InvoiceInventory invoiceInventory2 = new InvoiceInventory();
                invoiceInventory2.setInvoiceId(invoices2.get(0).getInvoiceid());
                List<InvoiceInventory> invoiceInventories2 = mockInvoiceInventoryMapper.queryAllByLimit(invoiceInventory2);

                // 获取hsn 根据发票明细的供应商订单号查询hsn
                hsn = resolveHsnByOrderId(invoiceInventories2.get(0).getSupplierOrder());
                if (hsn == null) {
                    throw new ZTBusinessException("无法识别发票明细对应的订单来源!");
                }

                jsonObject.put("markId", reqBO.getMarkId());
                pushMessage.setTypeDescription(PushTypeEnum.RETURN_TICKET_SUCCESS.getMessage());
                pushMessage.setType(PushTypeEnum.RETURN_TICKET_SUCCESS.getType());
                break;
            // Unknown types return before anything is stored.
            default:
                return AjaxResult.error("没有该消息推送类型");
        }
        // 公共数据

        // 推送信息hsn 保存
        pushMessage.setHsn(hsn);
        // 推送结果 消息保存 （jsonObject转换为String）
        pushMessage.setPushResult(jsonObject.toString());
        // 拼装message
        pushMessage.setTypeDescription(HsnEnum.getMessageByCode(hsn) + "-" + pushMessage.getTypeDescription() + "-" + pushMessage.getType());
        //添加时间
        pushMessage.setTime(new Date());

        /**
         * 插入操作
         */
        mockPushMessageMapper.insert(pushMessage);

        // The stored message, with its final dash-joined description and time, is also returned to
        // the caller.
        return AjaxResult.success(pushMessage);
    }

    /**
     * Returns one non-parent order's detail, invoice and consignee sections, each filled from the
     * order row by JSON round trip into that section's type, plus its item rows. A missing order
     * throws NO_ORDER.
     */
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
        // A parent (pOrder "0") is refused with NO_SON_FALL; its details are only available
        // through its children.
        if(!ObjectUtil.isEmpty(order.getPOrder())&& order.getPOrder().equals("0")){
            throw new ZTBusinessException(BusinessCode.NO_SON_FALL.getMessage());
        }
        orderRspBo.setOrderDetail(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.OrderDetail.class));
        orderRspBo.setInvoiceInfo(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.InvoiceInfo.class));
        orderRspBo.setIonsigneeInfo(JSON.parseObject(JSON.toJSONString(order), OrderDetailsBO.IonsigneeInfo.class));
        //拿到订单Id去查询到这个订单的订单项详情
        orderRspBo.setOrderItemList(orderItemList);
        return AjaxResult.success(orderRspBo);
    }

    /**
     * Lists, for every service of the order, each ship item of the service's package as serviceId,
     * orderId and skuId. An order with no services throws ORDER_RETURN_ERROR.
     */
    @Override
    public AjaxResult getServiceInfoByOrdreId(ShipItemQryReqBO reqBO) {
        List<Object> rspBO = new ArrayList<>();
        OrderReturnApply condition = new OrderReturnApply();
        condition.setOrderId(reqBO.getOrderId());
        List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryAllByLimit(condition);
        if (!CollectionUtils.isEmpty(orderReturnApplies)) {
            // Both maps are keyed by serviceId, so each service's order and package can be read
            // back in the loop below.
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
        throw new ZTBusinessException(BusinessCode.ORDER_RETURN_ERROR.getMessage());

    }

    /**
     * Resolves a cancel request left by cancelSendOrderConfirm; the order must be confirmed and at
     * status INT_FIVE. State 0 approves and cancels it with INT_FOUR, state 1 rejects it and
     * restores INT_ONE. Either way an ORDER_CANCEL_APPROVAL_RESULT_SUCCESS push carries the state.
     * An empty orderId or a missing order throws NO_ORDER.
     */
    @Override
    public AjaxResult cancelAudit(InsertMockPushMessageReqBO reqBO) {
        if(!StringUtils.isEmpty(reqBO.getOrderId())){
            Order order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
            if (order == null) {
                throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
            }
            if (!order.getStatus().equals(OrderCommConstant.INT_FIVE)) {
                throw new ZTBusinessException("订单状态不在待发货取消中，请检查!");
            }


            if (order.getSubmitState() == 1 && order.getStatus() ==5) {
                int type = PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getType();
                JSONObject jsonObject = new JSONObject();
                Order orderPO = new Order();
                // Any other state throws before the order is updated.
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
                pushOrderService(new PushMessage().setType(type).setHsn(order.getHsn()).setPushResult(jsonObject.toString()));
                return AjaxResult.success("订单取消审批成功");
            } else {
                return AjaxResult.error(BusinessCode.ORDER_STATUS_ERROR.getMessage());
            }
        }else {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }

    }
    /**
     * Marks every selected ship item of a factory-shipped order (orderType 5) with INT_ONE, the
     * status doShipProcess uses for delivery. Other orders are refused, and one without ship items
     * returns NO_ORDER. The selection uses isStatusNull 0, as doShipProcess does.
     */
    @Override
    public AjaxResult confirmReceived(ConfirmReceivedReqBo reqBO) {
        // 查询订单判断是不是厂直订单
        boolean factoryShip = isFactoryShip(reqBO.getJdOrderId().toString());
        if(factoryShip){
            ShipItem shipItem = new ShipItem();
            shipItem.setOrderId(reqBO.getJdOrderId().toString());
            shipItem.setIsStatusNull(0);
            List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(shipItem);
            if(shipItems.isEmpty()){
                return AjaxResult.error("失败", "订单号不存在！", BusinessCode.NO_ORDER.getCode());
            }
            updateShipItemStatus(shipItems, OrderCommConstant.INT_ONE);
            return AjaxResult.success();
        }else {
            return AjaxResult.error("该订单不为厂直订单！");
        }
    }

    /**
     * Pages activity orders with PageHelper. PageMethod.startPage applies to the next query only,
     * which must be selectByAll, so no other query may run between the two calls. The total comes
     * from the returned Page object.
     */
    @Override
    public AjaxResult qryOrderList(JdJlOrderListReqBO map) {
        //分页
        Page page = PageMethod.startPage(map.getPageNo(), map.getPageSize());

        ActivityOrderPo activityOrderPo = new ActivityOrderPo();
        // timeType "2" filters on update time; any other value filters on create time.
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
        // RspPage receives page size, page number, the mapped rows and page.getTotal(); the
        // response exposes its records total as total and its total as pageCount.
        RspPage<JdJlOrderListRspBO> rspPage = new RspPage<>(map.getPageSize(), map.getPageNo(), jdJlOrderListRspBOList, page.getTotal());
        returnMap.put("datas", rspPage.getRows());
        returnMap.put("pageSize", rspPage.getPageSize());
        returnMap.put("pageNo", rspPage.getPageNo());
        returnMap.put("total", rspPage.getRecordsTotal());
        returnMap.put("pageCount",rspPage.getTotal());
        return AjaxResult.success(returnMap);
    }

    /**
     * Maps each activity order to the list response and adds the order's items. orderId is
     * converted to a Long, so it must be numeric.
     */
    private List<JdJlOrderListRspBO> initOrderList(List<ActivityOrderPo> activityOrderPoList) {
        List<JdJlOrderListRspBO> rspList = new ArrayList<>();
        for (ActivityOrderPo item : activityOrderPoList) {
            JdJlOrderListRspBO rspBO = BeanMapper.map(item, JdJlOrderListRspBO.class);
            // 初始化一些信息
            rspBO.setJdOrderId(Long.valueOf(item.getOrderId()));
            rspBO.setOrderPrice(item.getOrderMoney());
            // Freight, the single pay detail and the per-SKU rates below are fixed values, not
            // read from the order.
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

    /**
     * Sets every invoice of the markId to INT_FOUR whatever its current state; when no row is
     * updated, 取消失败 is returned.
     */
    @Override
    public AjaxResult cancelInvoiceApply(Map map) {
        String markId = Convert.toStr(map.get("markId"));
        if(markId==null){
            return AjaxResult.error("发票申请单号不能为空");
        }
        Invoice invoice = new Invoice();
        invoice.setMarkId(markId);
        invoice.setState(OrderCommConstant.INT_FOUR);
        int update = mockInvoiceMapper.updateByMarkId(invoice,markId);
        if(update==0){
            return AjaxResult.error("取消失败");
        }
        return AjaxResult.success("取消成功");
    }




    /**
     * Inserts one track for an order without a package id, so it is found by order id only.
     */
    public void insertLogistics(String orderId,String logisticsType){
        OrderTrack track = new OrderTrack();
        track.setContent("重庆冉家坝");
        track.setOperator("小明");
        track.setOrderId(orderId);
        track.setMsgTime(new Date());
        // An empty or "0" logisticsType selects the else-branch carrier; any other value selects
        // the first.
        if(!StringUtils.isEmpty(logisticsType)&&!"0".equals(logisticsType)) {
            track.setCarrier("申通快递");
        }else {
            track.setCarrier("京东快递");
        }
        mockOrderMapper.insertOrderTrack(track);
    }

    /**
     * Persists an order built by createOrder: the order is inserted first, then its items as
     * OrderItem rows by JSON round trip. Callers set type, orderType and pOrder on the order
     * beforehand.
     */
    public void OrderCommonInsert(OrderCreateTo createTo) {
        List<OrderItem> oderPOS = null;
        Order orderEntity = createTo.getOrder();
        // doOrderPriceMode is overwritten with the computed pay price, replacing the value
        // computePrice copied from the request.
        orderEntity.setDoOrderPriceMode(createTo.getPayPrice());
        mockOrderMapper.insertOrder(orderEntity);
        List<OrderItemBO> orderItems = createTo.getOrderItems();
        if (!CollectionUtils.isEmpty(orderItems)) {
            oderPOS = JSON.parseArray(JSON.toJSONString(orderItems), OrderItem.class);
        }
        if (!CollectionUtils.isEmpty(oderPOS)) {
            mockOrderItemMapper.insertOrderItems(oderPOS);
        }
    }

    /**
     * Turns a request into an unsaved order plus its items. Request fields are copied, a new
     * orderId comes from OrderNoUtils.getOrderNo, that id is stamped on every request item, and
     * prices are computed. The request's sku list is changed in place (orderId, names, prices), so
     * callers reusing the same items see the latest order's id. Throws when any SKU fails
     * validation.
     */
    private OrderCreateTo createOrder(FjdOrderReqBO orderReqBO) {
        OrderCreateTo createTo = new OrderCreateTo();
        Order order = BeanUtil.toBean(orderReqBO, Order.class);
        order.setPOrder(orderReqBO.getPOrder());
        //设置系统参数订单编号
        String orderSn = OrderNoUtils.getOrderNo();
        order.setOrderId(orderSn);
        order.setHsn(orderReqBO.getHsn());
        // Stamping happens before computePrice, so the items handed back in createTo already point
        // to this order.
        orderReqBO.getSku().forEach(e -> {
            e.setOrderId(orderSn);
        });
        //计算价格
        computePrice(order, orderReqBO, createTo);
        //其他属性赋值
        order.setStatus(OrderCommConstant.INT_ONE);

        // Status 1 is set only when computePrice did not throw; nothing has been written in either
        // case.
        return createTo;
    }

    /**
     * Validates and prices each requested SKU, collecting every problem before throwing once with
     * all messages. A SKU must exist, be deliverable to the city and province, be on sale, have
     * stock, belong to the request's hsn, be in state 1, and have an SPU with a tax rate. The pay
     * price is the gross total over known SKUs, and the naked price sums only fully valid lines.
     */
    private void computePrice(Order orderEntity,FjdOrderReqBO orderReqBO, OrderCreateTo createTo) {
        boolean flag = true;
        List<String> errorMessage = new LinkedList<>();
        BigDecimal tatalPrice = new BigDecimal("0.0");
        BigDecimal tatalNakedPrice = new BigDecimal("0.0");
        List<OrderItemBO> orderItemBOList =orderReqBO.getSku();
        for (OrderItemBO orderProduct : orderItemBOList) {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(orderProduct.getSkuId());
            // An unknown SKU skips all further checks and is left out of the gross total.
            if (skuPo == null) {
                flag = false;
                errorMessage.add("sku商品不存在或者不为上架状态：" + orderProduct.getSkuId());
                continue;
            }

            // checkAreaRestrict type 1 returns true when the SKU cannot be delivered there; city
            // and province must be numeric strings.
            if (checkAreaRestrict(Long.parseLong(skuPo.getSkuId()),1,Integer.parseInt(orderReqBO.getCity()),Integer.parseInt(orderReqBO.getProvince()))){
                flag = false;
                errorMessage.add("sku商品不在配送区域：" + orderProduct.getSkuId());
            }

            // Type 2 returns true when the SKU is on sale, hence the negation.
            if (!checkAreaRestrict(Long.parseLong(skuPo.getSkuId()),2,0,0)){
                flag = false;
                errorMessage.add("sku商品不可售：" + orderProduct.getSkuId());
            }

            ProductLimitPo productLimitPo =mockProductLimitMapper.queryBySkuId(orderProduct.getSkuId());
            // stockState 34 blocks the sale outright. Otherwise stockNum -1 means unlimited, and
            // any other value must cover the quantity. Example: stockNum 3 with 5 ordered fails;
            // -1 with 5 passes.
            if (productLimitPo.getStockState() == 34 || (productLimitPo.getStockNum() != -1 && productLimitPo.getStockNum() < orderProduct.getNum())){
                flag = false;
                errorMessage.add("sku商品库存不足：" + orderProduct.getSkuId());
            }

            // The SKU must belong to the request's hsn and be in state 1; only then are names, SPU
            // data and prices filled in.
            if (skuPo == null ||
                    !orderReqBO.getHsn().equals(skuPo.getHsn()) || 1 != skuPo.getState()) {
                flag = false;
                errorMessage.add("sku商品不存在或者不为上架状态：" + orderProduct.getSkuId());
            } else {
                ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
                orderProduct.setName(skuPo.getName());
                orderProduct.setSkuPic(skuPo.getImagePath());

                orderProduct.setType(0);

                if (null != spuPo) {
                    orderProduct.setOid(0);
                    // Only isJd clients get category set; categoryId is set for every client
                    // below.
                    if (HsnEnum.isJd(orderReqBO.getHsn())) {

                        orderProduct.setCategory(Long.parseLong(spuPo.getCategoryId()));
                    }

                    orderProduct.setSpuId(Long.valueOf(spuPo.getSpuId()));
                    orderProduct.setSpuName(spuPo.getName());
                    orderProduct.setSpuPic(spuPo.getImagePath());
                    orderProduct.setSpuBrand(spuPo.getBrandName());
                    orderProduct.setCategoryId(Long.parseLong(spuPo.getCategoryId()));
                    orderProduct.setTaxId(spuPo.getTaxCode());
                    orderProduct.setTaxName("mock默认税收分类编码名称");
                    // The unit is the SKU's spec and model joined with no separator.
                    orderProduct.setUnit(skuPo.getSpec() + skuPo.getModel());
                    if (spuPo.getTax() == null) {
                        flag = false;
                        errorMessage.add("sku商品对应的spu产品的税率为空：" + orderProduct.getSkuId());
                    } else {
                        // The unit price is rounded to 2 places before multiplying. Example: 10.00
                        // at tax 13 with 3 units gives 10 / 1.13 = 8.85, times 3 = 26.55 naked,
                        // and 30.00 − 26.55 = 3.45 tax.
                        BigDecimal nakedPrice = orderProduct.getPrice()
                                .divide(BigDecimal.valueOf(spuPo.getTax()*0.01+1), 2, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(orderProduct.getNum()));
                        orderProduct.setNakedPrice(nakedPrice);
                        orderProduct.setTax(spuPo.getTax());
                        orderProduct.setTaxPrice(
                                orderProduct.getPrice().multiply(BigDecimal.valueOf(orderProduct.getNum())).subtract(nakedPrice));
                        tatalNakedPrice=tatalNakedPrice.add(nakedPrice);
                    }
                } else {
                    flag = false;
                    errorMessage.add("sku商品未绑定spu产品：" + orderProduct.getSkuId());
                }
            }
            // Added for every known SKU, including ones that failed validation.
            tatalPrice = tatalPrice.add(orderProduct.getPrice().multiply(BigDecimal.valueOf(orderProduct.getNum())));
        }
        // The totals are set on createTo even when the checks failed, but the throw below keeps
        // callers from using them.
        createTo.setPayPrice(tatalPrice);
        createTo.setNakedPrice(tatalNakedPrice);

        // doOrderPriceMode comes from the request here; OrderCommonInsert overwrites it with the
        // pay price for orders it inserts.
        orderEntity.setDoOrderPriceMode(orderReqBO.getDoOrderPriceMode());
        createTo.setOrder(orderEntity);
        createTo.setOrderItems(orderReqBO.getSku());
        orderEntity.setDeleteStatus(OrderCommConstant.INT_ZERO);
        // Every collected message is reported together, so one call shows all invalid SKUs.
        if (!flag) {
            throw new ZTBusinessException("订单创建异常，异常详情："+ errorMessage);
        }
    }


    /**
     * Answers one of two questions from the SKU's limit row, with opposite meanings. Type 1 asks
     * whether delivery is restricted: false when area limiting is off (isAreaLimit not 1) or when
     * city or province is in notLimitCity, true otherwise, including for an empty list. Type 2
     * asks whether the SKU is on sale (isSale 1). Any other type returns false.
     */
    public boolean checkAreaRestrict(long skuId, int type, int city,int province) {
        ProductLimitPo productLimitPo =mockProductLimitMapper.queryBySkuId(skuId);
        if (type == 1) {//判断是否配送
            // Example: isAreaLimit 1 and notLimitCity [101, 20]: city 101 gives false, so delivery
            // is allowed; city 102 with province 30 gives true.
            List<Integer> cityList =productLimitPo.getNotLimitCity()!=null? JSON.parseArray(productLimitPo.getNotLimitCity(),Integer.class):null;
            if (productLimitPo.getIsAreaLimit()==1) {
                if (cityList != null && !cityList.isEmpty()) {
                    if (cityList.contains(city) || cityList.contains(province)) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else if (type == 2) {//判断是否可售
            // Only isSale 1 counts as on sale.
            return productLimitPo.getIsSale() == 1 ? true : false;
        }else{
            return false;
        }
        return true;

    }


    /**
     * 根据订单号获取hsn
     */
    private String resolveHsnByOrderId(String orderId) {
        // Tries the order table first and the activity table second, returning hsn or orderSource;
        // an id in neither gives null.
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order != null) {
            return order.getHsn();
        }
        ActivityOrderPo actOrder = mockActivityOrderMapper.selectByOrderId(orderId);
        if (actOrder != null) {
            return actOrder.getOrderSource();
        }
        return null;
    }
}
