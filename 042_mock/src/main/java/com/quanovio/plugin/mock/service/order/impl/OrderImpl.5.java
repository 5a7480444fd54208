package com.quanovio.plugin.mock.service.order.impl;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.util.OrderNoUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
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
    private MockActivityOrderItemMapper mockActivityOrderItemMapper;
    @Autowired
    private CacheClient cacheClient;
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
    @Autowired
    private MockProductSkuMapper mockProductSkuMapper;
    @Autowired
    private MockProductSpuMapper mockProductSpuMapper;

    /**
     * Creates one invoice per supplier order, with lines built from delivered quantities minus
     * returns. Everything runs in one transaction, so any exception rolls back all orders in the
     * request.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult invoiceApply(Map map) {
        // hsn is required. A missing key throws NullPointerException before anything is written.
        String hsn = map.get("hsn").toString();
        Object mockHsn = map.get("mockHsn");
        // Requests whose mockHsn is JDJL skip per-order invoicing here and go through the batched
        // activity path instead.
        if (!ObjectUtil.isEmpty(mockHsn) && HsnEnum.JDJL.getCode().equals(mockHsn.toString()))
            return invoiceApplyActivity(map);
        String[] strings;
        String code = "0000";
        if (HsnEnum.isJd(hsn)) {
            // JD callers send a comma-separated string. Other callers may send any value
            // Convert.toStrArray accepts.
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
            // Skip orders that already have an invoice in state 0 or 1. Skipped orders are left
            // out of the success list.
            if (extracted(list)) continue;
            List<InvoiceInventory> invoiceInventoryList = new ArrayList<>();
            BigDecimal taxTotalPrice = new BigDecimal(0);

            BigDecimal totalPrice = new BigDecimal(0);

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
                        // Activity lines always assume a 13% rate. The untaxed amount is divided
                        // at scale 10, then rounded to 2 places, and the tax is the remainder. For
                        // example, a gross of 113.00 gives 100.00 untaxed and 13.00 tax.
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
                    // The header's untaxed amount is gross minus summed line tax, so the header
                    // totals always equal the line sums.
                    invoice.setInvoiceNakedAmount(totalNPrice.subtract(total));
                    invoice.setInvoiceTaxAmount(total);
                    invoice.setInvoiceAmount(totalNPrice);
                    mockInvoiceMapper.insert(invoice);
                    mockInvoiceInventoryMapper.insertBatch(invoiceInventories);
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
                // An order found in neither the order table nor the activity table is skipped
                // silently, with no invoice and no success entry.
                continue;
            }

            List<OrderItem> orderItemsList = mockOrderItemMapper.selectOrderItemList(orderItem);
            List<ShipItem> shipItems = mockShipItemMapper.selectDeliveredItemByOrderId(s);
            List<OrderItem> orderItemList = new LinkedList<>();
            // Delivered items are grouped by package because return applications are looked up per
            // package.
            Map<String, List<ShipItem>> stringListMap = shipItems.stream().collect(Collectors.groupingBy(ShipItem::getPackageId));
            for (Map.Entry<String, List<ShipItem>> stringListEntry : stringListMap.entrySet()) {
                String key = stringListEntry.getKey();
                OrderReturnApply orderReturnApply =new OrderReturnApply();
                orderReturnApply.setPackageId(key);
                orderReturnApply.setOrderId(s);
                List<OrderReturnApply> orderReturnApplyList = mockOrderReturnApplyMapper.queryOverReturn(orderReturnApply);
                List<OrderDetail> orderDetailList = new LinkedList<>();
                if (!orderReturnApplyList.isEmpty()) {
                    List<String> serviceIdList = new LinkedList<>();
                    for (OrderReturnApply returnApply : orderReturnApplyList) {
                        // Only applications with service type 10 reduce the invoiced quantity.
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
                            // Each return detail is removed once applied, so it cannot be deducted
                            // again from a later ship item in the same package. Every matching
                            // detail for the sku is subtracted.
                            iterator.remove();
                        }
                    }
                    // If no order line has this sku, the item stays blank apart from the quantity
                    // set below.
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
            Invoice invoice = getInvoice(map, hsn, markId);
            for (OrderItem item : orderItemList) {
                ProductSkuPo productSkuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(item.getSkuId()));
                ProductSpuPo productSpuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(productSkuPo.getSpuId()));
                Integer tax = productSpuPo.getTax();
                // The unit untaxed price is divided at scale 10, multiplied by the quantity, and
                // only then rounded. For example, a price of 11.30 at tax 13 with quantity 3 gives
                // 30.00 untaxed, 33.90 gross and 3.90 tax. Line rates come from the SPU, but the
                // header rate from getInvoice is always "13".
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
            // As in the activity path, the untaxed total is derived as gross minus tax so the
            // header matches the lines.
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
            // Each invoiced order records two push messages, invoice info and then invoice
            // progress, both with state 1. This path takes hsn from the stored order, while the
            // activity path uses the request's hsn.
            PushMessage message = new PushMessage();
            message.setType(PushTypeEnum.INVOICE_INFO.getType());
            message.setTypeDescription(PushTypeEnum.INVOICE_INFO.getMessage());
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
		// The message lists each invoiced order followed by ";". The code is "0000" on every
		// branch.
		return AjaxResult.success("成功", orders.toString(), code);
	}

	/**
	 * Returns true when any distinct invoice referenced by the existing lines has state 0 or 1. An
	 * empty list always returns false.
	 */
	private boolean extracted(List<InvoiceInventory> list) {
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
	 * Builds an unsaved invoice header with a fresh id from invoiceType. title and
	 * enterpriseTaxpayer are required, because toString on a missing key throws. The other contact
	 * fields stay null when absent.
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
		// JD callers send the contact fields under enterprise* keys, and other callers send them
		// under plain keys.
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
		// Every invoice gets the same fixed file URL.
		invoice.setFileUrl("https://eicore-invoice-24.s3.cn-north-1.jdcloud-oss.com/050002200311-72341377.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=2652773829&Signature=YOUR_SIGNATURE");
		invoice.setInvoiceCode(OrderNoUtils.getInvoiceCode(Convert.toInt(map.get("invoiceType"))));
		return invoice;
	}

	/**
	 * Collects request batches under markId. Each batch before the last returns immediately with
	 * its count.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public AjaxResult invoiceApplyActivity(Map map) {
		String totalBatch = String.valueOf(map.get("totalBatch"));
		String markId = Convert.toStr(map.get("markId"));
		String code = "0000";

		// Batches are collected in the cache until all of them have arrived
		List<Map> mapList = cacheClient.get(String.format("Mock_MarkId_%s", markId), List.class);
		if (ObjectUtil.isEmpty(mapList))
			mapList = new ArrayList<>();
		mapList.add(map);
		// The count is compared as a string. A missing totalBatch becomes "null" and never
		// matches, so batches keep accumulating.
		if (!totalBatch.equals(String.valueOf(mapList.size()))) {
			cacheClient.set(String.format("Mock_MarkId_%s", markId), mapList);
			return AjaxResult.success("成功接收到第" + mapList.size() + "次 总批次为：" + totalBatch, true, code);
		} else {
			// The cache entry is cleared before processing so a repeated markId starts a new
			// collection.
			cacheClient.delete(String.format("Mock_MarkId_%s", markId));
			List<Map> finalMapList = mapList;
			// Without an executor, runAsync runs on the common ForkJoinPool, outside this method's
			// transaction. The caller gets success before processing finishes, and failures are
			// not returned to it.
			CompletableFuture.runAsync(() -> processInvoicesAsync(map, finalMapList, markId));
		}
		return AjaxResult.success("成功", true, code);
	}

}
