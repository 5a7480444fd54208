package com.quanovio.plugin.mock.service.order.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.order.bo.fjdm.CloseOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FJdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderIdByThirdOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessageBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrackBO;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Mock order service. Status values used here are 1 awaiting shipment, 3 completed, 4 cancelled
 * and 5 cancel requested during shipment.
 */
@Service
public class OrderImpl implements OrderService {

    @Autowired
    private MockOrderMapper mockOrderMapper;
    @Autowired
    private MockPushMessageMapper mockPushMessageMapper;

    private List<ShipItemBO> mergeShip(Object t) {
        // Serializing and re-parsing turns any list of OrderItem, ShipItem or ShipItemBO into
        // fresh ShipItemBO copies, so the summing below never changes the caller's objects.
        List<ShipItemBO> itemBOList = JSON.parseArray(JSON.toJSONString(t), ShipItemBO.class);
        List<ShipItemBO> objectList = new ArrayList<>();
        // Items are grouped by SKU, so a null skuId makes groupingBy throw. The output has one
        // entry per SKU, in no fixed order.
        Map<String, List<ShipItemBO>> collect = itemBOList.stream().collect(Collectors.groupingBy(ShipItemBO::getSkuId));
        for (String key : collect.keySet()) {
            List<ShipItemBO> shipItemBOS = collect.get(key);
            if (shipItemBOS.size() > 1) {
                Long number = 0L;
                ShipItemBO shipItemBO = shipItemBOS.get(0);
                for (ShipItemBO itemBO : shipItemBOS) {
                    // Adding a null num would throw on unboxing.
                    number = itemBO.getNum() + number;
                }
                // The first copy in the group carries the summed quantity. For example, two
                // entries of SKU A with 2 and 3 give one entry with 5.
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
        // The time is stamped here, so callers only fill in type, hsn and payload.
        pushMessage.setTime(new Date());
        mockPushMessageMapper.insert(pushMessage);
    }

    // 订单发货校验
    public List<ShipItem> orderServiceCheck(List<OrderItem> orderItems, ShipBO shipBO) {
        if (StringUtils.isNull(shipBO)) {
            throw new ZTBusinessException("参数为空");
        }

        if (CollectionUtils.isEmpty(shipBO.getShipItemS())) {
            throw new ZTBusinessException("参数为空");
        }

        if (orderItems.size() != shipBO.getShipItemS().size()) {
            throw new ZTBusinessException("参数为空");
        }

        // Only SKUs present in both lists are compared. The size check above is the only guard on
        // the number of lines.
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
        if (CollectionUtils.isEmpty(total)) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        if (CollectionUtils.isEmpty(compare)) {
            compare = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(receive)) {
            throw new ZTBusinessException("参数为空");
        }
        List<ShipItemBO> totalMerge = mergeShip(total);
        List<ShipItemBO> receiveMerge = mergeShip(receive);
        List<ShipItemBO> compareMerge = mergeShip(compare);

        // Both maps rely on mergeShip having made SKU keys unique; toMap would otherwise throw on
        // a duplicate key.
        Map<String, Long> compareMap = compareMerge.stream().collect(Collectors.toMap(ShipItemBO::getSkuId, ShipItemBO::getNum));
        Map<String, Long> totalMap = totalMerge.stream().collect(Collectors.toMap(ShipItemBO::getSkuId, ShipItemBO::getNum));

        List<ShipItem> ShipItemChecks = new ArrayList<>();

        for (ShipItemBO shipItemBO : receiveMerge) {
            ShipItem shipItem = new ShipItem();
            shipItem.setSkuId(shipItemBO.getSkuId());
            // Every returned item takes the order id of the first total item. The empty check on
            // total above guarantees it exists.
            shipItem.setOrderId(total.get(0).getOrderId());
            String key = shipItemBO.getSkuId();
            Long tLong = totalMap.get(key);
            Long cLong = compareMap.get(key);

            // A received SKU that is absent from the order is rejected as an unknown order.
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
            // This is a cumulative check. For example, total A is 10 and already shipped A is 6:
            // receiving 3 gives 9 and passes, while receiving 5 gives 11 and throws.
            if (shipNumber > tLong) {
                //表明这个sku 累计超过 总释放数量
                throw new ZTBusinessException(BusinessCode.SEND_EXCEED_SUM.getMessage());
            }
            // The returned item holds only the newly received quantity, not the running total.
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
        // For JD requests, a non-empty jdOrderId replaces orderId before the lookup.
        if(HsnEnum.isJd(closeOrderReqBO.getHsn()) && !StringUtils.isEmpty(closeOrderReqBO.getJdOrderId())){
            closeOrderReqBO.setOrderId(closeOrderReqBO.getJdOrderId());
        }
        Order order = mockOrderMapper.selectOrderByOrderId(closeOrderReqBO.getOrderId());
        if (order == null) {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
        // 两种情况可以取消
        if ((order.getSubmitState() == 0 && order.getStatus() == 1)
                || (order.getSubmitState() == 1 && order.getStatus() == 1 && Boolean.TRUE.equals(closeOrderReqBO.getIsMockPlatform()))) {
            //修改订单状态
            Order orderPO = new Order();
            orderPO.setStatus(OrderCommConstant.INT_FOUR);
            orderPO.setId(order.getId());
            mockOrderMapper.updateOrder(orderPO);

            //添加推送消息
            JSONObject jsonObject = new JSONObject();
            // A cancel push message is written only for mock-platform requests. Other callers
            // change the status silently.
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
        // Only the CANCEL_FLAG_NO path reaches this message; the OK path returned earlier.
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
        String thirdOrder = orderIdByThirdOrderBO.getThirdOrder();
        Order order = new Order();
        order.setThirdOrder(thirdOrder);
        List<Order> orders = mockOrderMapper.selectOrderList(order);
        if (!CollectionUtils.isEmpty(orders)) {
            // If several orders share the third-party number, the first row returned wins.
            Order orderVO = orders.get(OrderCommConstant.INT_ZERO);
            return AjaxResult.success("查询成功", orderVO.getOrderId());
        } else {
            throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
        }
    }

    @Override
    public AjaxResult orderTrack(ConfirmOrderBO confirmOrderReqBO) {
        // JD requests always query by order id (type 1), whatever type they sent.
        if(HsnEnum.isJd(confirmOrderReqBO.getHsn()))   {
            if(!StringUtils.isEmpty(confirmOrderReqBO.getJdOrderId())){
                confirmOrderReqBO.setOrderId(confirmOrderReqBO.getJdOrderId());
            }
            confirmOrderReqBO.setType(OrderCommConstant.INT_ONE);
        }

        List<OrderTrack> orderTracks = null;
        if (ObjectUtil.isEmpty(confirmOrderReqBO.getType())) {
            confirmOrderReqBO.setType(OrderCommConstant.INT_ONE);
        }
        // A type other than 1 or 2 leaves orderTracks null, which falls through to the no-order
        // error.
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
                // The JD response has one waybill entry per track row, each with parentId "0".
                for(OrderTrack orderTrack : orderTracks) {
                    OrderTrackBO orderTrackBO = new OrderTrackBO();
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
                fJdOrderTrackRspBO.setOrderTrack(JSONArray.parseArray(JSON.toJSONString(orderTracks), OrderTrackBO.class));
                fJdOrderTrackRspBO.setOrderId(confirmOrderReqBO.getOrderId());
                FJdOrderTrackRspBO.WaybillCode waybillCode = new FJdOrderTrackRspBO.WaybillCode();
                // The non-JD response has a single waybill. Its carrier comes from the first track
                // row, and its delivery order id is a fixed literal.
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
        String orderId = confirmOrderReqBO.getOrderId();
        if (StringUtils.isNotEmpty(orderId)) {
            Order order = mockOrderMapper.selectOrderByOrderId(orderId);
            if (order == null) {
                return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
            }
            //跟新订单状态
            Order orderPO = new Order();
            orderPO.setId(order.getId());
            // Sets status 3 whatever the current status is. Only a missing id or a missing order
            // is rejected.
            orderPO.setStatus(OrderCommConstant.INT_THREE);
            mockOrderMapper.updateOrder(orderPO);
        } else {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        return AjaxResult.success();
    }

    @Override
    public AjaxResult getPushMessage(PushMessagerReqBO rsqBO) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setHsn(rsqBO.getHsn());
        pushMessage.setType(rsqBO.getType());
        List<PushMessage> pushMessages = mockPushMessageMapper.queryAllByLimit(pushMessage);
        List<PushMessagerRspBO> rspPushMessagerListBO = new ArrayList<>();
        pushMessages.forEach(e -> {
            PushMessagerRspBO updateR = JSONObject.parseObject(JSON.toJSONString(e), PushMessagerRspBO.class);
            // pushResult is stored as a JSON string and is returned as a map under result.
            updateR.setResult((Map) JSONObject.parseObject(e.getPushResult(), new HashMap<>().getClass()));
            rspPushMessagerListBO.add(updateR);
        });
        return AjaxResult.success(rspPushMessagerListBO);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RspBaseBO DeliveredStatusUpdate(PushMessageBO pushMessageBO) {
        PushMessage pushMessage = BeanUtil.toBean(pushMessageBO, PushMessage.class);
        // No time is set here, unlike in pushOrderService. A zero insert count throws, and that
        // rolls back the transaction.
        int i = mockPushMessageMapper.insert(pushMessage);
        if (i == OrderCommConstant.INT_ZERO) {
            throw new ZTBusinessException(BusinessCode.ORDER_ADD_ERROR.getMessage());
        }
        RspBaseBO rspBaseBO = new RspBaseBO();
        return rspBaseBO;
    }

    @Override
    public AjaxResult delete(DeletePushMessageReqBO deletePushMessageReqBO) {
        // Success means at least one row was removed. Zero rows is reported as an error, not
        // thrown.
        if (mockPushMessageMapper.delete(deletePushMessageReqBO) > OrderCommConstant.INT_ZERO) {
            return AjaxResult.success();
        } else {
            return AjaxResult.error(BusinessCode.MESSAGE_DELETE_ERROR.getMessage());
        }
    }
}
