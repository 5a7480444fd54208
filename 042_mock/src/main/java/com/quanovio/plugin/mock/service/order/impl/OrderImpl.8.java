package com.quanovio.plugin.mock.service.order.impl;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.order.bo.CancelServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.OrderShipItemInfoBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterSaleAuditReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterTakeReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemQryReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.OrderReturnware;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnwareMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderImpl implements OrderService {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	@Autowired
	private MockOrderMapper mockOrderMapper;

	@Autowired
	private MockOrderItemMapper mockOrderItemMapper;

	@Autowired
	private MockActivityOrderMapper mockActivityOrderMapper;

	@Autowired
	private MockActivityServiceOrderMapper mockActivityServiceOrderMapper;

	@Autowired
	private MockShipItemMapper mockShipItemMapper;

	@Autowired
	private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

	@Autowired
	private MockOrderReturnwareMapper mockOrderReturnwareMapper;

	@Autowired
	private MockProductLimitMapper mockProductLimitMapper;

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
			// Any failure here, such as a non-numeric skuId, a missing limit row or an unparsable
			// afterTake array, is reported as a configuration problem.
			ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(reqBO.getSkuId()));
			List<Integer> afterTakeList = productLimitPo.getAfterTake() != null ? JSON.parseArray(productLimitPo.getAfterTake(), Integer.class) : null;

			// Each configured after-sale type is returned as a map with a single "type" entry.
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

	@Override
	public AjaxResult cancelServiceOrder(CancelServiceOrderReqBO reqBO) {
		String serviceId;
		// JD requests carry the service id as thirdApplyId inside the param JSON, not in
		// serviceId.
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

		// Only service orders still in the application step 10 can be cancelled. Cancelling moves
		// them to step 60 and marks them deleted in the same update.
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

	@Override
	public AjaxResult afterSaleAudit(ServiceAfterSaleAuditReqBO reqBO) {
		OrderReturnApply queryOrderReturn = mockOrderReturnApplyMapper.queryById(reqBO.getServiceId());
		if (ObjectUtil.isEmpty(queryOrderReturn)) {
			// Ids not found among ordinary return applies are looked up as welfare service orders
			// before failing.
			ActivityServiceOrderPo activityServiceOrder = mockActivityServiceOrderMapper.selectByPrimaryKey(reqBO.getServiceId());
			if (activityServiceOrder != null) {
				if (activityServiceOrder.getServiceStep() != 10) {
					throw new ZTBusinessException("福利售后单不在审核阶段");
				}
				ActivityServiceOrderPo updatePo = new ActivityServiceOrderPo();
				updatePo.setServiceId(reqBO.getServiceId());
				// Welfare service orders accept only 1 (reject) and 0 (approve). There is no
				// customer-confirmation step for them.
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
				// Without a matching activity order, the status push goes to the ZKHEM channel.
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

		// Ordinary returns can be audited at the application step 10 or the
		// awaiting-user-confirmation step 40.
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

		OrderReturnware overOrderReturnware = new OrderReturnware();
		overOrderReturnware.setPickwareStartTime(dateFormat.format(new Date()));
		overOrderReturnware.setIsReturn(2);
		overOrderReturnware.setServiceId(reqBO.getServiceId());


		if (HsnEnum.isJd(order.getHsn())) {
			JSONObject jsonObject = new JSONObject();
			// Read before branching because both the approve path (0) and the confirm path (2)
			// need the pickware type.
			OrderReturnware orderReturnware = mockOrderReturnwareMapper.qryOrderReturnByServiceId(reqBO.getServiceId());
			if (reqBO.getAudit().intValue() == 1) {
				updateOrderReturn.setServiceStep(20);
				updateOrderReturn.setServiceStepName("审核不通过");
				jsonObject.put("applyStep", 70);
				jsonObject.put("stepPassType", 30);
				// The closing returnware record is written only when the service order ends: on
				// rejection or completion.
				mockOrderReturnwareMapper.insert(overOrderReturnware);
			} else if (reqBO.getAudit().intValue() == 0) { // 通过
				if (orderReturnware == null || orderReturnware.getPickwareType() == null) {
					throw new ZTBusinessException("售后单状态错误！");
				}

				// A customer-shipped return (pickware type 40) can only be completed after it has
				// reached the awaiting-user-confirmation step 40, so approving it straight from
				// step 10 fails.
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
				// Audit value 2 exists only for customer-shipped returns. It moves them from step
				// 10 to step 40 and writes no returnware record, because the return is not
				// finished yet.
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
			// A child order reports its parent as the original order. An order with no parent, or
			// a parent order itself ("0"), reports its own id.
			if (StringUtils.isEmpty(order.getPOrder()) || "0".equals(order.getPOrder())) {
				jsonObject.put("originalOrderId", order.getOrderId());
			}else {
				jsonObject.put("originalOrderId", order.getPOrder());
			}
			mockOrderReturnApplyMapper.update(updateOrderReturn);
			pushOrderService(new PushMessage().setType(104).setHsn(order.getHsn()).setPushResult(jsonObject.toString()));

		} else {
			mockOrderReturnwareMapper.insert(overOrderReturnware);
			// Unlike the JD path, any audit value other than 1 or 2 is treated as approval, and
			// the returnware record has already been inserted whatever the outcome.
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
			// Pushed state maps audit 0 to 1 (approved), 1 to 2 (rejected), and anything else,
			// including 2, to 0.
			pushOrderService(new PushMessage().setType(102).setHsn(order.getHsn()).setPushResult(
					JSONUtil.createObj().put("serviceId", reqBO.getServiceId())
							.put("state", reqBO.getAudit() == 0 ? 1 :
									(reqBO.getAudit() == 1 ? 2 : 0)).toString()));
		}
		return AjaxResult.success();
	}

	@Override
	public AjaxResult getShipByOrderId(ShipItemQryReqBO shipBO) {
		Order order = mockOrderMapper.selectOrderByOrderId(shipBO.getOrderId());
		if (ObjectUtil.isEmpty(order)) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}

		List<OrderShipItemInfoBO> rspList;
		List<Order> restList=new ArrayList<>();
		// A pOrder of "0" marks a parent order. Its items and shipments are gathered from all
		// child orders, which point back to it through pOrder.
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
	 * Builds one row per SKU from ordered items and shipped items. For example, ordered lines of 3
	 * and 2 for SKU A with shipments of 4 give num 5, shippedNum 4 and waitShipmentsNum 1.
	 */
	private List<OrderShipItemInfoBO> orderItemRspList(List<OrderItem> zsl,List<ShipItem> yfh){
		List<OrderShipItemInfoBO> rspList = new ArrayList<>();
		// Shipment lines with a quantity of zero or less are ignored. A SKU with no shipments
		// counts as 0 shipped.
		Map<String, List<ShipItem>> yfhMap = yfh.stream().filter(f -> f.getNum() > 0).collect(Collectors.groupingBy(ShipItem::getSkuId));
		Map<String,List<OrderItem>> zslMap=zsl.stream().collect(Collectors.groupingBy(OrderItem::getSkuId));
		// Only SKUs that appear in the ordered items get a row. Shipments for other SKUs are
		// dropped.
		for(String skuId:zslMap.keySet()){
			List<OrderItem> zslItemList = zslMap.get(skuId);
			List<ShipItem> yfhItemList = yfhMap.get(skuId);
			OrderShipItemInfoBO rsp = new OrderShipItemInfoBO();
			// For a parent order this is the id of a child order holding that SKU, taken from the
			// first matching item.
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

	@Override
	public AjaxResult getShipPackageByOrderId(ShipItemQryReqBO shipBO) {
		ShipItem orderItem = new ShipItem();
		if (StringUtils.isEmpty(shipBO.getOrderId())) {
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}
		orderItem.setOrderId(shipBO.getOrderId());
		List<ShipItem> shipItems = mockShipItemMapper.selectShipItemList(orderItem);
		// Same rule as the per-SKU summary: package lines with no positive quantity are not
		// returned.
		List<ShipItem> collect = shipItems.stream().filter(f -> f.getNum() > 0).collect(Collectors.toList());
		for (ShipItem item : collect) {
		}
		return AjaxResult.success(collect);
	}
}
