/*
 * Drives the mock supplier's order endpoints over HTTP and checks the resulting rows with SQL, one
 * rule per test. The rules are how confirmOrder splits an order into children, which submitOrder
 * requests are refused, how an order price splits into naked price and tax, and how batched
 * invoice requests wait for the last batch. Skus come from seedSku and orders from order in the
 * base class. submit and children are local shortcuts for a one-line submit and for reading a
 * parent's child orders.
 */
package com.quanovio.plugin.mock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the mock's jobs rest on: order splitting, sale state, stock and area checks, price and tax, invoice batches.
 */
class MockOrderRulesTest extends MockServerTestBase {

    /**
     * Builds a request map from alternating key/value arguments, so params("a", 1, "b", 2) gives
     * {a: 1, b: 2}. Keys must be strings and the count even, or the cast or the kv[i + 1] read
     * throws.
     */
    private static JSONObject params(Object... kv) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Submits one line of num units at price 113, the same price seedSku stores, in province 1 and
     * the given city. It returns the raw response, which the tests need when they check refusals.
     */
    private JSONObject submit(String hsn, String city, long sku, int num) {
        return post("submitOrder", params("hsn", hsn, "province", "1", "city", city,
                "sku", new JSONArray().fluentAdd(params("skuId", sku, "num", num, "price", 113))));
    }

    /**
     * Child orders are found by their p_order column holding the parent id, sorted by insert id so
     * index 0 is the first child written.
     */
    private List<Map<String, Object>> children(String parent) {
        return jdbc.queryForList("SELECT order_id, order_type FROM mock_order WHERE p_order = ? ORDER BY id", parent);
    }

    @Test
    void confirmSplitsFactoryAndOtherItemsForJdButNotASingleKind() {
        long factory = seedSku("JDVOP", 1);
        long other = seedSku("JDVOP", 0);
        // One sku seeded with factoryShip 1 and one with 0, so this JDVOP order mixes both kinds.
        String mixed = order("JDVOP", factory, 1, 10, other, 1, 10);
        post("confirmOrder", params("hsn", "JDVOP", "orderId", mixed));
        List<Map<String, Object>> kids = children(mixed);
        // The mixed order yields exactly two children: the first written has order_type 5 and the
        // second has order_type 1.
        assertEquals(2, kids.size());
        assertEquals(5, kids.get(0).get("order_type"));
        assertEquals(1, kids.get(1).get("order_type"));
        // After the split the parent's own p_order is "0" and it keeps no item rows; the items
        // live only on the children.
        assertEquals("0", jdbc.queryForObject("SELECT p_order FROM mock_order WHERE order_id = ?", String.class, mixed));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM mock_order_item WHERE order_id = ?", Integer.class, mixed));
        // a parent is not confirmed again
        assertFalse(post("confirmOrder", params("hsn", "JDVOP", "orderId", mixed)).getBooleanValue("success"));

        // Two lines of the same factory sku form a single kind, so confirm creates no children and
        // only sets the order's own order_type to 5.
        String single = order("JDVOP", factory, 1, 10, factory, 2, 10);
        post("confirmOrder", params("hsn", "JDVOP", "orderId", single));
        assertTrue(children(single).isEmpty());
        assertEquals(5, jdbc.queryForObject("SELECT order_type FROM mock_order WHERE order_id = ?", Integer.class, single));
    }

    @Test
    void snSplitsTheFirstItemFromTheRest() {
        long a = seedSku("SN", 0);
        long b = seedSku("SN", 0);
        long c = seedSku("SN", 0);
        // Three SN lines, all with factoryShip 0, so any split here cannot come from the factory
        // flag.
        String parent = order("SN", a, 1, 10, b, 1, 10, c, 1, 10);
        post("confirmOrder", params("hsn", "SN", "orderId", parent));
        List<Map<String, Object>> kids = children(parent);
        // SN gives two children: the first holds one item row and the second holds the remaining
        // two.
        assertEquals(2, kids.size());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM mock_order_item WHERE order_id = ?", Integer.class, kids.get(0).get("order_id")));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM mock_order_item WHERE order_id = ?", Integer.class, kids.get(1).get("order_id")));
    }

    @Test
    void submitChecksSaleStateStockAreaAndExistence() {
        long sku = seedSku("SN", 0);
        // A freshly seeded sku is accepted. Each later step sets one limit field, expects a
        // refusal, and resets that field in the next update, so only one rule is in play per
        // assertion.
        assertTrue(submit("SN", "2", sku, 1).getBooleanValue("success"));
        jdbc.update("UPDATE mock_product_limit SET stock_num = 3 WHERE sku_id = ?", sku);
        // With stock_num 3, four units are refused and three are accepted.
        assertFalse(submit("SN", "2", sku, 4).getBooleanValue("success"));
        assertTrue(submit("SN", "2", sku, 3).getBooleanValue("success"));
        // stock_num stays -1 in the next step too, and that submit passes once stock_state is 33,
        // so this refusal comes with stock_state 34.
        jdbc.update("UPDATE mock_product_limit SET stock_num = -1, stock_state = 34 WHERE sku_id = ?", sku);
        assertFalse(submit("SN", "2", sku, 1).getBooleanValue("success"));
        // With the area limit on and not_limit_city [2], city 2 passes and city 9 is refused.
        jdbc.update("UPDATE mock_product_limit SET stock_state = 33, is_area_limit = 1, not_limit_city = '[2]' WHERE sku_id = ?", sku);
        assertTrue(submit("SN", "2", sku, 1).getBooleanValue("success"));
        assertFalse(submit("SN", "9", sku, 1).getBooleanValue("success"));
        jdbc.update("UPDATE mock_product_limit SET is_area_limit = 0, is_sale = 0 WHERE sku_id = ?", sku);
        assertFalse(submit("SN", "2", sku, 1).getBooleanValue("success"));
        jdbc.update("UPDATE mock_product_limit SET is_sale = 1 WHERE sku_id = ?", sku);
        // With sale switched back on, the sku row's own state 0 is enough to refuse the order.
        jdbc.update("UPDATE mock_product_sku SET state = 0 WHERE sku_id = ?", sku);
        assertFalse(submit("SN", "2", sku, 1).getBooleanValue("success"));
        // another supplier's sku and an unknown sku are refused, not failed
        jdbc.update("UPDATE mock_product_sku SET state = 1 WHERE sku_id = ?", sku);
        // The sku was seeded under SN, so a request under SNM is refused.
        assertFalse(submit("SNM", "2", sku, 1).getBooleanValue("success"));
        JSONObject unknown = submit("SN", "2", uid(), 1);
        assertFalse(unknown.getBooleanValue("success"));
        assertTrue(unknown.getString("msg").contains("sku商品不存在"), unknown.toJSONString());
    }

    @Test
    void priceAndTaxComeFromTheSpuRate() {
        long sku = seedSku("SN", 0);
        // Two units at 113 with spu tax 13 give orderPrice 226, orderNakedPrice 226 / 1.13 = 200
        // and orderTaxPrice 226 - 200 = 26.
        JSONObject data = submit("SN", "2", sku, 2).getJSONObject("data");
        // compareTo is used instead of equals so that a scale difference, such as 226.00 against
        // 226, still matches.
        assertEquals(0, data.getBigDecimal("orderPrice").compareTo(new BigDecimal("226")));
        assertEquals(0, data.getBigDecimal("orderNakedPrice").compareTo(new BigDecimal("200")));
        assertEquals(0, data.getBigDecimal("orderTaxPrice").compareTo(new BigDecimal("26")));
        // spu_id is stored as text, hence the String sku id in the subquery. Once the tax rate is
        // null, submit must refuse.
        jdbc.update("UPDATE mock_product_spu SET tax = NULL WHERE spu_id = (SELECT spu_id FROM mock_product_sku WHERE sku_id = ?)", String.valueOf(sku));
        assertFalse(submit("SN", "2", sku, 1).getBooleanValue("success"));
    }

    @Test
    void welfareInvoiceBatchesWaitInRedisUntilTheLastArrives() throws Exception {
        // A fresh markId keeps this test's invoice rows apart from those of any other run.
        String markId = "B" + uid();
        String[] orders = new String[3];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = String.valueOf(uid());
            // Three activity orders with order_state 13, each with one item of price 113 and num
            // 1, so together they total 339.
            jdbc.update("INSERT INTO mock_activity_order (order_id, order_state, create_time) VALUES (?, 13, NOW())", orders[i]);
            jdbc.update("INSERT INTO mock_activity_order_item (order_id, sku_id, sku_name, num, price, tax_rate) VALUES (?, 's', 'n', 1, 113, 1.13)", orders[i]);
        }
        // Batch 1 of 2 carries the first two orders, joined by a comma.
        Map<String, Object> first = params("hsn", "JDJL", "markId", markId, "totalBatch", "2", "supplierOrder", orders[0] + "," + orders[1],
                "invoiceType", "2", "title", "t", "enterpriseTaxpayer", "x");
        // The first batch gets a reply message but writes no invoice rows yet.
        assertTrue(formJson("api/active/submit", first).getString("msg").contains("第1次"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM mock_invoice WHERE mark_id = ?", Integer.class, markId));
        Map<String, Object> second = params("hsn", "JDJL", "markId", markId, "totalBatch", "2", "supplierOrder", orders[2],
                "invoiceType", "2", "title", "t", "enterpriseTaxpayer", "x");
        assertTrue(formJson("api/active/submit", second).getBooleanValue("success"));
        // Invoices appear only after the second reply, so the test polls every 100 ms for at most
        // 50 rounds, about 5 seconds, and stops as soon as two exist.
        int invoices = 0;
        for (int i = 0; i < 50 && invoices < 2; i++) {
            Thread.sleep(100);
            invoices = jdbc.queryForObject("SELECT COUNT(*) FROM mock_invoice WHERE mark_id = ?", Integer.class, markId);
        }
        // order.invoiceInventory.size is 2: two lines on the first invoice, one on the second
        assertEquals(2, invoices);
        // The invoice amounts must add up to the three orders' 3 times 113 = 339.
        assertEquals(0, jdbc.queryForObject("SELECT SUM(invoice_amount) FROM mock_invoice WHERE mark_id = ?", BigDecimal.class, markId)
                .compareTo(new BigDecimal("339")));
    }
}
