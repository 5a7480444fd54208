/*
 * Base for tests that drive the mock server over real HTTP on a random port and seed catalogue
 * rows straight into its database. Requests go to paths under /electricityMock/, either as a JSON
 * body (post) or as form fields (form, formJson), and replies come back as raw text or fastjson
 * objects. uid supplies the ids that seeded rows and generated names are built from, so repeated
 * runs against one database don't collide; seedSku and order both build on it.
 */
package com.quanovio.plugin.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Calls the mock supplier server (042) over HTTP, as its clients do, and seeds products with SQL.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class MockServerTestBase {

    /**
     * The start is the clock's last eight decimal digits times 1000: at a millisecond count ending
     * in 12345678 the first uid is 12,345,678,001. Runs started one millisecond apart start 1000
     * apart, and the counter is shared by every subclass in the JVM.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 1000);

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /** a number no other test run uses */
    protected static long uid() {
        return SEQ.incrementAndGet();
    }

    protected JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // TestRestTemplate resolves the relative path against the random port; the body goes out
        // as JSON text and the reply text is parsed into a JSONObject.
        return JSON.parseObject(rest.postForObject("/electricityMock/" + path,
                new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    protected String form(String path, Map<String, ?> params) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        // Strings are sent as they are and anything else as its JSON text, so a number 5 becomes
        // "5" and a list becomes a JSON array; a value the caller already encoded as a JSON string
        // is therefore not quoted twice.
        params.forEach((k, v) -> body.add(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        return rest.postForObject("/electricityMock/" + path, new HttpEntity<>(body, headers), String.class);
    }

    protected JSONObject formJson(String path, Map<String, ?> params) {
        return JSON.parseObject(form(path, params));
    }

    /** a listed sku of the hsn in a new spu (tax 13%, category 3 of the seeded chain 1 > 2 > 3), sellable everywhere, in stock */
    protected long seedSku(String hsn, int factoryShip) {
        // Spu and sku take two separate uid calls, so their ids differ; the sku, limit, price and
        // pool rows are all keyed on the sku id.
        long spu = uid();
        long sku = uid();
        jdbc.update("INSERT INTO mock_product_spu (spu_id, name, category_id, tax, tax_code, is_factory_ship, brand_name)"
                + " VALUES (?, ?, '3', 13, '1010', ?, 'brand')", String.valueOf(spu), "spu" + spu, factoryShip);
        jdbc.update("INSERT INTO mock_product_sku (sku_id, spu_id, hsn, name, state, spec, model, image_path)"
                + " VALUES (?, ?, ?, ?, 1, 'spec', 'model', 'img.png')", String.valueOf(sku), String.valueOf(spu), hsn, "sku" + sku);
        // Each seeded sku gets its own limit, price and pool row, so nothing seeded here is shared
        // with another test.
        jdbc.update("INSERT INTO mock_product_limit (sku_id, after_type, after_take) VALUES (?, '[10,20]', '[4,40]')", sku);
        jdbc.update("INSERT INTO mock_product_price (sku_id, price, mock_price) VALUES (?, 113, 113)", sku);
        jdbc.update("INSERT INTO mock_product_sku_pool (sku_id) VALUES (?)", sku);
        return sku;
    }

    /** submits and confirms an order of the items (skuId, num, price) and returns its id */
    protected String order(String hsn, Object... skuNumPrice) {
        JSONObject req = new JSONObject();
        req.put("hsn", hsn);
        req.put("province", "1");
        req.put("city", "2");
        req.put("thirdOrder", "T" + uid());
        com.alibaba.fastjson.JSONArray items = new com.alibaba.fastjson.JSONArray();
        // Items are read as triples, so order(hsn, skuA, 2, 100, skuB, 1, 50) builds two items; an
        // argument count that is not a multiple of three throws out of bounds.
        for (int i = 0; i < skuNumPrice.length; i += 3) {
            items.add(new JSONObject().fluentPut("skuId", skuNumPrice[i]).fluentPut("num", skuNumPrice[i + 1])
                    .fluentPut("price", skuNumPrice[i + 2]));
        }
        req.put("sku", items);
        JSONObject submitted = post("submitOrder", req);
        JSONObject data = submitted.getJSONObject("data");
        // Only submitOrder is called here; the id comes from data.orderId when the reply has that
        // key, otherwise from the other id key.
        return data.containsKey("orderId") ? data.getString("orderId") : data.getString("jdOrderId");
    }
}
