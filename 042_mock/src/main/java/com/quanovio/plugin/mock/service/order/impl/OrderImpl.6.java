package com.quanovio.plugin.mock.service.order.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InvoiceShipInfoBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.OrderNoUtils;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrderImpl implements OrderService {

	@Autowired
	private MockOrderMapper mockOrderMapper;

	@Autowired
	private MockActivityOrderMapper mockActivityOrderMapper;

	@Autowired
	private MockActivityOrderItemMapper mockActivityOrderItemMapper;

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
	private MockOrderDetailMapper mockOrderDetailMapper;

	@Autowired
	private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;

	@Value("${order.invoiceInventory.size:2}")
	private Integer invoiceInventorySize;

	private void processInvoicesAsync(Map map, List<Map> mapList, String markId) {
		String hsn = map.get("hsn").toString();
		// Each entry's supplierOrder holds comma-separated order ids. The ids from all entries are
		// flattened into one list, in order, and all of them are billed under the same markId and
		// hsn.
		List<String> supplierList = mapList.stream()
				.flatMap(item1 -> Arrays.stream(item1.get("supplierOrder").toString().split(",")))
				.collect(Collectors.toList());
		String[] supplierOrder = supplierList.toArray(new String[0]);
		StringBuilder successOrder = new StringBuilder("成功的订单号有：");
		List<InvoiceInventory> inventories = new ArrayList<>();
		BigDecimal totalTaxPrice = BigDecimal.ZERO;
		BigDecimal totalPrice = BigDecimal.ZERO;
		Invoice invoice = getInvoice(map, hsn, markId);
		for (String orderId : supplierOrder) {
			InvoiceInventory qryInvoiceInventory = new InvoiceInventory();
			qryInvoiceInventory.setSupplierOrder(orderId);
			List<InvoiceInventory> invoiceInventories = mockInvoiceInventoryMapper.queryAllByLimit(qryInvoiceInventory);
			if (extracted(invoiceInventories)) continue;
			//从外层订单表里获取信息
			ActivityOrderPo order = mockActivityOrderMapper.selectByOrderId(orderId);
			// Order ids with no activity order are skipped silently and are not appended to
			// successOrder.
			if (order != null) {
				ActivityOrderItemPo qryOrderItem = new ActivityOrderItemPo();
				qryOrderItem.setOrderId(orderId);
				List<ActivityOrderItemPo> orderItems = mockActivityOrderItemMapper.selectByAll(qryOrderItem);
				// 明细数超过单张发票上限时，先保存当前发票并推送开票进度，再开新发票
				if (inventories.size() + orderItems.size() > invoiceInventorySize) {
					// The limit is checked before any of this order's items are added, so one
					// order's items never span two invoices. The current invoice and its items are
					// saved, the totals reset, and a new invoice is started.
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
					BigDecimal tax = item.getTaxRate();
					// The tax rate is used as a divisor, so it must be a gross-up factor such as
					// 1.13, not 0.13, and zero would throw ArithmeticException. Example: price
					// 113, rate 1.13, num 2 gives 100.0000000000 × 2 = 200.00 untaxed, 226 gross
					// and 26 tax. The unit price is divided at 10 decimals and only the line total
					// is rounded to 2.
					BigDecimal nakedPrice = item.getPrice().divide(tax, 10, RoundingMode.HALF_UP)
							.multiply(item.getNum()).setScale(2, RoundingMode.HALF_UP);
					BigDecimal price = item.getPrice().multiply(item.getNum());
					BigDecimal taxPrice = price.subtract(nakedPrice);
					totalTaxPrice = totalTaxPrice.add(taxPrice);
					totalPrice = totalPrice.add(price);
					InvoiceInventory invoiceInventory = new InvoiceInventory();
					invoiceInventory.setSkuId(item.getSkuId());
					// The item takes the id of whichever invoice is current after the rollover
					// above. If this loop ran before the rollover check, the items would attach to
					// the invoice that was already saved.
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
		// The untaxed amount is derived from the two running totals, so untaxed plus tax always
		// equals the invoice amount exactly, even when the per-line roundings drift.
		invoice.setInvoiceNakedAmount(totalPrice.subtract(totalTaxPrice));
		invoice.setInvoiceTaxAmount(totalTaxPrice);
		invoice.setInvoiceAmount(totalPrice);
		// This also runs when no order contributed items, so every call stores at least one
		// invoice (with zero amounts in that case) and pushes one progress message.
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
		// The same generated number is used as the ship's package id and the track's package id.
		// invoiceWayBill looks tracks up by that package id, so the two must stay equal.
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
		// An empty result pushes nothing and returns an empty list.
		if (!CollectionUtils.isEmpty(invoices)) {
			//查询回显依赖于发货单，要更新markid对应的订单的进度，应当判断是否有运单的生成
			//1.查询markid对应运单，如果无运单，进行下一步
			Ship ship = new Ship();
			ship.setMarkId(markId);
			List<Ship> ships = mockShipMapper.selectShipList(ship);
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
				if (rejectedCount > 0) {
					state = 2;
				} else if (allApprovedCount > 0 && allApprovedCount < totalCount) {
					state = 3;
				} else if (allApprovedCount == totalCount) {
					state = 1;
				}
			}
			// When no hsn is passed, it is resolved from the first item of the first invoice. If
			// nothing resolves, no progress message is pushed, but the invoices are still
			// returned.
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
			// The request must carry hsn. On the JD path the delivery code must parse as a long,
			// and the first code that does not parse aborts the whole response with an error,
			// discarding the entries already built.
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

	@Override
	public AjaxResult accessToken(Map map, HttpServletResponse response) {
		AuthRequestBo request = JSON.parseObject(JSON.toJSONString(map), AuthRequestBo.class);
		RspBO<String> loginRsp = new RspBO<>();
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

	public Map<String, Long> getCanServiceSkuByOrderId(String orderId) {
		//根据订单ID查询订单
		Order order = mockOrderMapper.selectOrderByOrderId(orderId);
		//如果订单为空
		if (ObjectUtil.isEmpty(order)) {
			// An unknown order id throws, rather than returning an empty map.
			throw new ZTBusinessException(BusinessCode.NO_ORDER.getMessage());
		}
		//根据订单Id获取发货信息
		List<ShipItem> deliveredItemList = mockShipItemMapper.selectDeliveredItemByOrderId(orderId);
		//进行分组统计，重复出现的商品进行数量合并
		Map<String, Long> itemInfo = deliveredItemList.stream().collect(Collectors.groupingBy(ShipItem::getSkuId,
				Collectors.summingLong(ShipItem::getNum)));
		//查询订单Id的所有申请
		List<OrderReturnApply> orderReturnApplies = mockOrderReturnApplyMapper.queryByOrderId(orderId);
		// Delivered quantities were summed per SKU above. Example: SKU A shipped as 3 and 2 gives
		// 5. Each application not at service step 20 or 60 then subtracts its requested
		// quantities, so an open application for 2 of A leaves 3.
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

}
