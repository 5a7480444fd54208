package com.quanovio.plugin.mock.service.order.impl;
import cn.hutool.core.util.ObjectUtil;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Mock push service. Each message type is checked against the stored mock orders, ship records,
 * after-sale records or invoices before a push record is written. Any failed check throws
 * ZTBusinessException and nothing is inserted.
 */
@Service
public class OrderImpl implements OrderService {

    @Autowired
    private MockOrderMapper mockOrderMapper;

    @Autowired
    private MockActivityOrderMapper mockActivityOrderMapper;

    @Autowired
    private MockActivityServiceOrderMapper mockActivityServiceOrderMapper;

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
    private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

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
        // The request hsn is what every hsn check compares against. Types 1014 and 1015 replace it
        // with the hsn found through the invoice's order, so for those types the stored record's
        // hsn never comes from the request.
        String hsn = reqBO.getHsn();

        // 推送判断
        switch (type) {
            // 消息推送 - 妥投或拒收推送
            case 5:
                // State 1 selects the accepted description and 2 the rejected one; anything else
                // is refused.
                if (reqBO.getState() == 1) {
                    pushMessage.setTypeDescription(PushTypeEnum.ORDER_ACCEPTED.getMessage());
                } else if (reqBO.getState() == 2) {
                    pushMessage.setTypeDescription(PushTypeEnum.ORDER_REJECTED.getMessage());
                } else {
                    throw new ZTBusinessException("妥投或拒收类型错误!");
                }
                ActivityOrderPo welfareOrder = null;
                // The welfare table is consulted only for an activity hsn with an orderId.
                // Otherwise, or when no welfare order matches, the ordinary order path below runs.
                if (HsnEnum.isActivity(hsn) && !StringUtils.isEmpty(reqBO.getOrderId())) {
                    // 补充福利单是否存在的判断
                    welfareOrder = mockActivityOrderMapper.selectByOrderId(reqBO.getOrderId());
                }
                // Declared at switch scope, so case 102 reuses this variable. Each case assigns it
                // before use.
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
                    // Accepted and rejected pushes share this type; only the description set above
                    // tells them apart.
                    pushMessage.setType(PushTypeEnum.ORDER_ACCEPTED.getType());
                    break;
                }
                Order order;
                List<ShipItem> shipItems;
                // orderType 2 needs a packageId and finds the order through its ship record;
                // orderType 1 needs an orderId. Any other combination is refused.
                if (reqBO.getOrderType() == 2 && !StringUtils.isEmpty(reqBO.getPackageId())) {
                    // 按发货单查找订单
                    Ship ship = mockShipMapper.selectShipByPackgeId(reqBO.getPackageId());
                    shipItems = mockShipItemMapper.selectShipItemByShipIds(Collections.singletonList(reqBO.getPackageId()));
                    if (ship == null) {
                        throw new ZTBusinessException("发货单不存在!");
                    }
                    order = mockOrderMapper.selectOrderByOrderId(ship.getOrderId());
                    // For package pushes the payload's orderId carries the packageId, not the
                    // order's own id.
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
                // Every ship item must already have a status. An empty list passes, so an order
                // with no ship items can still be pushed.
                for (ShipItem shipItem : shipItems) {
                    if (shipItem.getStatus() == null) {
                        throw new ZTBusinessException("该发货单/订单没有执行妥投或拒收操作！");
                    }
                }
                // 数据封装
                jsonObject.put("orderId", orderId);
                jsonObject.put("orderType", reqBO.getOrderType());
                jsonObject.put("state", reqBO.getState());
                // One type for both states here too; the description carries the result.
                pushMessage.setType(PushTypeEnum.ORDER_ACCEPTED.getType());
                break;

            // 福利平台订单推送
            case 100:
                // 校验必填参数
                if (StringUtils.isEmpty(reqBO.getOrderId())) {
                    throw new ZTBusinessException("福利订单状态推送: orderId不能为空!");
                }
                ActivityOrderPo activityOrder = mockActivityOrderMapper.selectByOrderId(reqBO.getOrderId());
                if (activityOrder == null) {
                    throw new ZTBusinessException("福利订单不存在!");
                }
                if (!hsn.equals(activityOrder.getOrderSource())) {
                    throw new ZTBusinessException("hsn不匹配!");
                }
                // A request extActivityId overrides the stored one; an empty one falls back to the
                // welfare order's value.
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
                // The probe carries both orderId and packageId. An empty result is refused, with a
                // welfare-specific message for an activity hsn.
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
                // JD sources get their own split-ship type; all others share the generic one.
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
                List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryAllByLimit(orderReturnApply);
                ActivityServiceOrderPo welfareServiceOrder = null;
                // Ordinary after-sale records take precedence. The welfare table is read only when
                // no ordinary record matches the serviceId.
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
                        // For welfare after-sales, state 2 requires serviceStep 20; state 1 has no
                        // step check.
                        if (welfareServiceOrder.getServiceStep() != 20) {
                            throw new ZTBusinessException("该福利售后单状态不为失败!");
                        }
                    } else {
                        throw new ZTBusinessException("售后服务单状态类型错误!");
                    }
                    // Success and failure share this type for welfare after-sales; only the
                    // description carries the result.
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
                    if (HsnEnum.isJd(reqBO.getHsn())) {
                        if (reqBO.getState() == 1) {
                            // 状态 1: 成功  2: 失败
                            // 数据封装
                            pushMessage.setTypeDescription(PushTypeEnum.JD_AFTER_ORDER_STATUS_CHANGE.getMessage());
                            // Stored step 50 is sent as applyStep 60, and step 40 as applyStep 20
                            // with stepPassType 10. The JD payload has no state key, so these
                            // fields alone carry the result.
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
                            // State 2 requires stored step 20 and is sent as applyStep 70 with
                            // stepPassType 30.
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
                        // fastjson leaves null values out when serialising by default, so this key
                        // does not appear in the stored pushResult.
                        jsonObject.put("contractNumber", null);   // 京东售后信息无合同单
                        jsonObject.put("orderId", orderId);
                        // The parent order id is used when set. An empty or "0" pOrder is treated
                        // as no parent, so the order's own id is sent. E.g. pOrder "0" with
                        // orderId "A1" gives originalOrderId "A1".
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
                        // As in the welfare branch, success and failure share one type and differ
                        // only in description.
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
                // Ordinary orders are checked first; the welfare table is read only when no
                // ordinary order has this id.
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
                // Here state 0 is success and 1 is failure, unlike the 1/2 used by types 5 and
                // 102. Success needs order state 4 and failure needs any other state; other
                // combinations are refused. Both outcomes share the success type.
                pushMessage.setType(PushTypeEnum.ORDER_CANCEL_APPROVAL_RESULT_SUCCESS.getType());
                break;

            // 福利平台售后单
            case 1000:
                // 校验必填参数
                if (StringUtils.isEmpty(reqBO.getServiceId())) {
                    throw new ZTBusinessException("福利售后单状态推送: serviceId不能为空!");
                }
                ActivityServiceOrderPo serviceOrder = mockActivityServiceOrderMapper.selectByPrimaryKey(reqBO.getServiceId());
                if (serviceOrder == null) {
                    throw new ZTBusinessException("福利售后单不存在!");
                }
                // The payload's orderId comes from the stored service order, not from the request.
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
                List<Invoice> invoices = mockInvoiceMapper.queryAllByLimit(invoice);
                if (ObjectUtil.isEmpty(invoices)) {
                    throw new ZTBusinessException("该发票不存在!");
                }
                InvoiceInventory invoiceInventory = new InvoiceInventory();
                // Only the first invoice with this markId and the first of its inventory lines are
                // used to find the source.
                invoiceInventory.setInvoiceId(invoices.get(0).getInvoiceid());
                List<InvoiceInventory> invoiceInventories = mockInvoiceInventoryMapper.queryAllByLimit(invoiceInventory);

                // 获取hsn 根据发票明细的供应商订单号查询hsn
                hsn = resolveHsnByOrderId(invoiceInventories.get(0).getSupplierOrder());
                if (hsn == null) {
                    throw new ZTBusinessException("无法识别发票明细对应的订单来源!");
                }
                // State 0 approves the cancellation and any other value rejects it. The probe
                // invoice gets INT_THREE or INT_ONE to match.
                if (reqBO.getState() == 0) {
                    pushMessage.setTypeDescription(PushTypeEnum.RETURN_CANCEL_INVOICE_SUCCESS.getMessage());
                    jsonObject.put("resultDesc", "同意");
                    invoice.setState(OrderCommConstant.INT_THREE);
                } else {
                    pushMessage.setTypeDescription(PushTypeEnum.RETURN_CANCEL_INVOICE_FAIL.getMessage());
                    invoice.setState(OrderCommConstant.INT_ONE);
                    jsonObject.put("resultDesc", "驳回");
                }
                // The probe object, now holding the markId and the new state, is what gets passed
                // to the update. Under @Transactional, this update and the push insert below
                // commit or roll back together.
                mockInvoiceMapper.updateByMarkId(invoice, invoice.getMarkId());
                jsonObject.put("markId", reqBO.getMarkId());
                jsonObject.put("cancelResult", reqBO.getState());
                // Approval and rejection share this type; the description and cancelResult tell
                // them apart.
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
                    // Every invoice with this markId must be in state 0 or 1; any other state is
                    // refused with the same not-found message. Unlike type 1014, no invoice state
                    // is written here.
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
            // Only this path returns without writing. Every other case either throws or leaves the
            // switch and reaches the insert below.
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

        // The returned record's typeDescription is already built from the source message, the
        // description and the type joined by "-", e.g. "<source>-<description>-<type>".
        return AjaxResult.success(pushMessage);
    }

}
