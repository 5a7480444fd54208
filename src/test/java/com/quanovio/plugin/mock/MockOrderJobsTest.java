/*
 * Drives the mock supplier's order endpoints end to end through the HTTP and database helpers
 * inherited from MockServerTestBase. Each test seeds its own skus and orders, calls the JSON
 * endpoints and their form-encoded twins in the order a real client would (submit, confirm, ship,
 * confirm receipt, then after-sales or invoicing), and checks both the JSON replies and the rows
 * left in the mock tables. Later steps depend on the state earlier steps leave behind, so the
 * calls within a test cannot be reordered freely.
 */
package com.quanovio.plugin.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The supplier order lifecycle, push messages, ship back office, after-sales, invoices, bills and tokens.
 */
class MockOrderJobsTest extends MockServerTestBase {

    /**
     * Turns alternating key and value arguments into a map; an odd count runs past the array end,
     * a non-String key fails the cast, and a repeated key keeps its last value.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** submit, confirm (split), sub orders, third-party id, track, package, completion, cancel, form twins */
    @Test
    void orderLifecycle() {
        long sku1 = seedSku("SN", 0);
        long sku2 = seedSku("SN", 0);
        // An order for two different skus, which the mock later splits into one child order per
        // sku.
        String orderId = order("SN", sku1, 2, 113, sku2, 1, 10);
        assertEquals("0003", post("confirmOrder", params("hsn", "SN", "orderId", orderId)).getString("code"));
        // Two entries in cOrder, one per sku of the order.
        JSONObject sub = post("qrySubOrder", params("hsn", "SN", "orderId", orderId)).getJSONObject("data");
        assertEquals(2, sub.getJSONArray("cOrder").size());
        // Both skus are shipped with their full ordered quantities, so nothing is left waiting
        // before completion.
        assertTrue(post("order/Manage/createShip", params("hsn", "SN", "orderId", orderId, "type", 1, "shipItemS", new JSONArray()
                .fluentAdd(params("skuId", String.valueOf(sku1), "num", 2)).fluentAdd(params("skuId", String.valueOf(sku2), "num", 1)))).getBooleanValue("success"));
        // The third-party order number is read straight from the table so the lookup by it can be
        // checked against the known order id.
        String thirdOrder = jdbc.queryForObject("SELECT third_order FROM mock_order WHERE order_id = ?", String.class, orderId);
        assertEquals(orderId, post("selectOrderIdByThirdOrder", params("hsn", "SN", "thirdOrder", thirdOrder)).getString("data"));
        assertEquals("0000", post("orderCompletion", params("hsn", "SN", "orderId", orderId)).getString("code"));
        assertEquals(3, jdbc.queryForObject("SELECT status FROM mock_order WHERE order_id = ?", Integer.class, orderId));

        // A fresh order that was never confirmed or shipped, used for the cancel call.
        String open = order("SN", sku1, 1, 113);
        assertTrue(post("cancel", params("hsn", "SN", "orderId", open)).getBooleanValue("success"));
        assertEquals(4, jdbc.queryForObject("SELECT status FROM mock_order WHERE order_id = ?", Integer.class, open));

        // the form twins, JD style
        long jdSku = seedSku("JDVOP", 1);
        // Form fields are flat strings, so the sku list is sent as JSON text rather than as a
        // nested array.
        JSONObject submitted = formJson("api/order/submitOrder", params("hsn", "JDVOP", "province", "1", "city", "2",
                "thirdOrder", "J" + jdSku, "sku", JSON.toJSONString(new JSONArray().fluentAdd(
                        new JSONObject().fluentPut("skuId", jdSku).fluentPut("num", 1).fluentPut("price", 50)))));
        assertEquals("0001", submitted.getString("code"));
        // The JD-style reply names the order jdOrderId, and every form-twin call after it is keyed
        // by that value.
        String jdOrderId = submitted.getJSONObject("data").getString("jdOrderId");
        assertEquals("0003", formJson("api/order/confirmOrder", params("hsn", "JDVOP", "jdOrderId", jdOrderId)).getString("code"));
        assertEquals(jdOrderId, formJson("api/order/selectJdOrderIdByThirdOrder", params("hsn", "JDVOP", "thirdOrder", "J" + jdSku)).getString("data"));
        assertEquals("0000", formJson("api/order/selectJdOrder", params("hsn", "JDVOP", "jdOrderId", jdOrderId)).getString("code"));
        // a factory order's shipped items are confirmed received by the customer
        assertTrue(post("order/Manage/createShip", params("hsn", "JDVOP", "orderId", jdOrderId, "type", 1,
                "shipItemS", new JSONArray().fluentAdd(params("skuId", String.valueOf(jdSku), "num", 1)))).getBooleanValue("success"));
        // Tracking is queried after the shipment exists, so there is a shipment to report.
        assertEquals("0000", formJson("api/order/orderTrack", params("hsn", "JDVOP", "jdOrderId", jdOrderId)).getString("code"));
        assertTrue(formJson("api/order/confirmReceived", params("hsn", "JDVOP", "jdOrderId", jdOrderId)).getBooleanValue("success"));
        // Confirming receipt is expected to change the ship item status written by createShip.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM mock_ship_item WHERE order_id = ?", Integer.class, jdOrderId));
        // The package id is generated by the mock, so it is read from mock_ship before being used
        // to query the package endpoint.
        String packageId = jdbc.queryForObject("SELECT package_id FROM mock_ship WHERE order_id = ?", String.class, jdOrderId);
        assertEquals(packageId, post("package", params("hsn", "JDVOP", "packageId", packageId)).getJSONObject("data").getString("packageId"));
    }

    /** queue, read, mark delivered and delete push messages */
    @Test
    void pushMessageQueue() {
        // A supplier code used only by this test's messages.
        String hsn = "SNM";
        long sku = seedSku(hsn, 0);
        String orderId = order(hsn, sku, 1, 20);
        // The description in the reply is built from the type, so it is checked as exact text.
        JSONObject inserted = post("order/message/insertMockPushMessage", params("hsn", hsn, "type", 106, "orderId", orderId, "state", 1));
        assertEquals("苏宁商城-取消审核驳回-106", inserted.getJSONObject("data").getString("typeDescription"));
        // Type 7 is expected to be refused on this endpoint.
        assertFalse(post("order/message/insertMockPushMessage", params("hsn", hsn, "type", 7, "orderId", orderId)).getBooleanValue("success"));
        assertNotNull(post("order/message/DeliveredStatusUpdate", params("hsn", hsn, "type", 5, "pOrder", orderId)));
        // Filtering by this test's order id counts only the message inserted above, so messages
        // already queued by other runs do not change the count.
        assertEquals(1, JSON.parseObject(form("api/message/get", params("hsn", hsn, "type", "106"))).getJSONArray("data").stream()
                .filter(m -> ((JSONObject) m).getJSONObject("result").getString("orderId").equals(orderId)).count());
        JSONArray messages = post("get", params("hsn", hsn, "type", 5)).getJSONArray("data");
        assertFalse(messages.isEmpty());
        // The last entry of the type 5 queue is deleted, and its id is reused to show the delete
        // is not repeatable.
        Integer id = messages.getJSONObject(messages.size() - 1).getInteger("id");
        assertTrue(post("delete", params("hsn", hsn, "ids", new JSONArray().fluentAdd(id))).getBooleanValue("success"));
        // The same id deleted a second time reports failure because the message is already gone.
        assertFalse(post("delete", params("hsn", hsn, "ids", new JSONArray().fluentAdd(id))).getBooleanValue("success"));
    }

    /** ship, per-sku ship state, details, packages, delivered, cancel audit */
    @Test
    void shipBackOffice() {
        long sku = seedSku("SN", 0);
        // Three units are ordered so a partial shipment leaves some waiting.
        String orderId = order("SN", sku, 3, 113);
        post("confirmOrder", params("hsn", "SN", "orderId", orderId));
        assertTrue(post("order/Manage/createShip", params("hsn", "SN", "orderId", orderId, "type", 1,
                "shipItemS", new JSONArray().fluentAdd(params("skuId", String.valueOf(sku), "num", 2)))).getBooleanValue("success"));
        // Per-sku ship state: 2 of the 3 ordered units shipped leaves 3 − 2 = 1 waiting.
        JSONObject state = post("order/Manage/getShipByOrderId", params("hsn", "SN", "orderId", orderId)).getJSONArray("data").getJSONObject(0);
        assertEquals(2L, state.getLongValue("shippedNum"));
        assertEquals(1L, state.getLongValue("waitShipmentsNum"));
        assertEquals(orderId, post("order/Manage/orderDetailsQry", params("hsn", "SN", "orderId", orderId))
                .getJSONObject("data").getJSONObject("orderDetail").getString("orderId"));
        assertEquals("0000", post("orderTrack", params("hsn", "SN", "orderId", orderId)).getString("code"));
        // One createShip call made one package.
        assertEquals(1, post("order/Manage/getShipPackageByOrderId", params("hsn", "SN", "orderId", orderId)).getJSONArray("data").size());
        // Status 1 is passed to confirm delivery, which the check against mock_ship_item below
        // depends on.
        assertTrue(post("order/Manage/dlokOrRefuseOrder", params("hsn", "SN", "orderId", orderId, "orderType", 1, "status", 1))
                .getJSONObject("data").getBooleanValue("status"));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM mock_ship_item WHERE order_id = ?", Integer.class, orderId));

        String cancelled = order("SN", sku, 1, 113);
        // The row is forced into the status and submit state that the cancel audit expects,
        // without going through the endpoints that would normally set them.
        jdbc.update("UPDATE mock_order SET status = 5, submit_state = 1 WHERE order_id = ?", cancelled);
        assertTrue(post("order/Manage/cancelAudit", params("hsn", "SN", "orderId", cancelled, "type", 106, "state", 1)).getBooleanValue("success"));
        // After the audit the order's status is expected to move from the forced 5 to 1.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM mock_order WHERE order_id = ?", Integer.class, cancelled));
    }

    /** after-sales types, apply, detail, audit, cancel */
    @Test
    void afterSales() {
        long sku = seedSku("SN", 0);
        String orderId = order("SN", sku, 3, 113);
        post("confirmOrder", params("hsn", "SN", "orderId", orderId));
        // All three units are shipped and delivery confirmed before any after-sales call, so the
        // order is eligible for them.
        post("order/Manage/createShip", params("hsn", "SN", "orderId", orderId, "type", 1,
                "shipItemS", new JSONArray().fluentAdd(params("skuId", String.valueOf(sku), "num", 3))));
        post("order/Manage/dlokOrRefuseOrder", params("hsn", "SN", "orderId", orderId, "orderType", 1, "status", 1));
        // Two service types are offered for this sku of a delivered order, and afterTake below
        // likewise lists two ways of pickup.
        assertEquals(2, post("afterType", params("hsn", "SN", "orderId", orderId, "skuId", String.valueOf(sku))).getJSONArray("data").size());
        assertEquals(2, post("afterTake", params("hsn", "SN", "orderId", orderId, "skuId", String.valueOf(sku))).getJSONArray("data").size());
        // The package id from the shipment ties the after-sales application to a real package.
        String packageId = jdbc.queryForObject("SELECT package_id FROM mock_ship WHERE order_id = ?", String.class, orderId);
        // params2 makes the body a JSONObject, so it can be changed with put and reused for the
        // second application.
        JSONObject apply = params2("hsn", "SN", "orderId", orderId, "packageId", packageId, "serviceType", 10, "questionDesc", "broken",
                "customer", params("customerName", "c"), "pickware", params("pickwareType", 4), "returnware", params("returnwareType", 10),
                "detail", new JSONArray().fluentAdd(params("skuId", String.valueOf(sku), "skuNum", 1)));
        String serviceId = post("serviceOrder", apply).getJSONObject("data").getString("serviceId");
        assertEquals(serviceId, post("getServiceDetailInfo", params("hsn", "SN", "serviceId", serviceId, "orderId", orderId))
                .getJSONArray("data").getJSONObject(0).getString("serviceId"));
        assertTrue(post("order/Manage/getServiceInfoByOrdreId", params("hsn", "SN", "orderId", orderId)).getBooleanValue("success"));
        // Marking the sku as sent back and auditing come after the detail lookups, on the first
        // application.
        assertTrue(post("updateSendSku", params("hsn", "SN", "serviceId", serviceId)).getBooleanValue("success"));
        assertTrue(post("order/Manage/afterSaleAudit", params("hsn", "SN", "serviceId", serviceId, "audit", 1)).getBooleanValue("success"));
        // a second application is cancelled while it is still applied for
        apply.put("detail", new JSONArray().fluentAdd(params("skuId", String.valueOf(sku), "skuNum", 1)));
        String second = post("serviceOrder", apply).getJSONObject("data").getString("serviceId");
        assertTrue(post("cancelServiceOrder", params("hsn", "SN", "serviceId", second)).getBooleanValue("success"));
        // A cancelled application is expected to sit at service step 60 in
        // psms_order_return_apply.
        assertEquals(60, jdbc.queryForObject("SELECT service_step FROM psms_order_return_apply WHERE service_id = ?", Integer.class, second));

        // the JD form twins: apply with the JD body in param, outline, cancel
        long jdSku = seedSku("JDVOP", 0);
        // The JD order is confirmed, shipped in full and delivered before the after-sales
        // application, as in the first half.
        String jdOrder = order("JDVOP", jdSku, 2, 50);
        formJson("api/order/confirmOrder", params("hsn", "JDVOP", "jdOrderId", jdOrder));
        post("order/Manage/createShip", params("hsn", "JDVOP", "orderId", jdOrder, "type", 1,
                "shipItemS", new JSONArray().fluentAdd(params("skuId", String.valueOf(jdSku), "num", 2))));
        post("order/Manage/dlokOrRefuseOrder", params("hsn", "JDVOP", "orderId", jdOrder, "orderType", 1, "status", 1));
        String thirdApplyId = "A" + uid();
        // The JD application body uses its own field names and is sent whole as JSON text in the
        // single form field param.
        JSONObject jdApply = params2("orderId", jdOrder, "thirdApplyId", thirdApplyId, "questionDesc", "q",
                "customerInfo", params("customerName", "c"), "pickwareInfo", params("pickwareType", 4), "returnWareInfo", params("returnwareType", 10),
                "afsApplyInfoItemList", new JSONArray().fluentAdd(params("customerExpect", 10, "wareDescInfo", params("questionDesc", "q"),
                        "wareDetailInfo", params("wareId", String.valueOf(jdSku), "wareNum", 1))));
        // The JD flow keys the application by the caller's thirdApplyId, which is why the same
        // value is used for outline, cancel and the table lookup.
        assertEquals(thirdApplyId, formJson("api/afterSaleNew/createAfsApply", params("hsn", "JDVOP", "param", jdApply.toJSONString()))
                .getJSONObject("data").getString("serviceId"));
        assertTrue(formJson("api/afterSaleNew/getAfsOutline", params("hsn", "JDVOP",
                "param", params2("orderId", jdOrder, "thirdApplyId", thirdApplyId).toJSONString())).getBooleanValue("success"));
        assertTrue(formJson("api/afterSaleNew/cancelAfsApply", params("hsn", "JDVOP",
                "param", params2("thirdApplyId", thirdApplyId).toJSONString())).getBooleanValue("success"));
        assertEquals(60, jdbc.queryForObject("SELECT service_step FROM psms_order_return_apply WHERE service_id = ?", Integer.class, thirdApplyId));
    }

    /**
     * Same pairing as params, but the result is a JSONObject so it can be serialised with
     * toJSONString or changed afterwards.
     */
    private static JSONObject params2(Object... kv) {
        return new JSONObject(params(kv));
    }

    /** invoices, bill reconciliation, welfare order list, tokens */
    @Test
    void invoicesBillsAndTokens() {
        long sku = seedSku("SN", 0);
        String orderId = order("SN", sku, 2, 113);
        post("confirmOrder", params("hsn", "SN", "orderId", orderId));
        post("order/Manage/createShip", params("hsn", "SN", "orderId", orderId, "type", 1,
                "shipItemS", new JSONArray().fluentAdd(params("skuId", String.valueOf(sku), "num", 2))));
        post("order/Manage/dlokOrRefuseOrder", params("hsn", "SN", "orderId", orderId, "orderType", 1, "status", 1));
        String markId = "M" + uid();
        // Invoicing needs a delivered order, so the order is confirmed, fully shipped and received
        // first; the markId identifies the application in every later call.
        assertTrue(post("invoiceApply", params("hsn", "SN", "supplierOrder", orderId, "markId", markId, "invoiceType", 2,
                "title", "t", "enterpriseTaxpayer", "x")).getBooleanValue("success"));
        JSONObject invoice = post("qryInvoice", params("hsn", "SN", "markId", markId)).getJSONArray("data").getJSONObject(0);
        // The amount is 226, the 2 × 113 passed to order above; compareTo ignores scale, so 226
        // and 226.00 both pass.
        assertEquals(0, invoice.getBigDecimal("invoiceAmount").compareTo(new java.math.BigDecimal("226")));
        String invoiceId = invoice.getString("invoiceid");
        // The one sku of the order gives one invoice line.
        assertEquals(1, post("qryInvoiceItem", params("hsn", "SN", "invoiceId", invoiceId)).getJSONObject("data").getJSONArray("sku_entity").size());
        assertEquals(1, post("invoiceWayBill", params("hsn", "SN", "markId", markId)).getJSONArray("data").size());
        assertTrue(formJson("api/invoice/select", params("hsn", "SN", "markId", markId)).getBooleanValue("success"));
        // the form twin applies for another order and shows its lines
        String second = order("SN", sku, 1, 113);
        String formMark = "M" + uid();
        // The form twin sends invoiceType as a string because form values are text.
        assertTrue(formJson("api/invoice/submit", params("hsn", "SN", "supplierOrder", second, "markId", formMark, "invoiceType", "2",
                "title", "t", "enterpriseTaxpayer", "x")).getBooleanValue("success"));
        // The invoice is cancelled before its application, both on the first markId.
        assertTrue(post("cancelInvoice", params("hsn", "SN", "markId", markId)).getBooleanValue("success"));
        assertTrue(post("cancelInvoiceApply", params("hsn", "SN", "markId", markId)).getBooleanValue("success"));

        // One order id in the list, so the reconciliation reports a total of 1.
        JSONObject bill = post("checkOrderAccount", params("hsn", "SN", "orderIdList", new JSONArray().fluentAdd(orderId)));
        assertEquals(1, bill.getJSONObject("data").getIntValue("total"));
        // Only a reply is required here; its content is not checked.
        assertTrue(formJson("component/http/JSON/jincai/getBillDetail", params("hsn", "SN", "orderIdList", orderId)) != null);
        assertTrue(formJson("component/http/JSON/youli/v1/order/getList", params("pageNo", "1", "pageSize", "5", "jdOrderState", "13")).getBooleanValue("success"));

        // Both token endpoints are expected to return an access_token; the test only checks that
        // one is present.
        assertNotNull(post("accessToken", params("username", "u", "password", "p")).getJSONObject("data").getString("access_token"));
        assertNotNull(formJson("oauth2/accessToken", params("username", "u")).getJSONObject("data").getString("access_token"));
    }
}
