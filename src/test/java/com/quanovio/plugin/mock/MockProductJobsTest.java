/*
 * Exercises the mock supplier's product endpoints through the helpers inherited from
 * MockServerTestBase: the supplier list, the product query API and its form-encoded twins, the
 * product back office with an Excel import, and the SAP mock. Tests seed their own rows, partly
 * through endpoints and partly through direct SQL on the mock tables, then check the JSON replies
 * and table contents. The SAP test starts a small local HTTP server to catch the order the mock
 * pushes after answering.
 */
package com.quanovio.plugin.mock;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.mock.api.product.bo.ImportProductBo;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The supplier list, the product query API, the product back office and the SAP mock.
 */
class MockProductJobsTest extends MockServerTestBase {

    /**
     * Pairs alternating keys and values into a JSONObject, so nested params values serialise
     * cleanly when the result is sent as a JSON body or passed to JSON.toJSONString.
     */
    private static Map<String, Object> params(Object... kv) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** the supplier list */
    @Test
    void hsnList() {
        // The supplier list is expected to hold exactly five entries, so changing that list
        // changes this count.
        assertEquals(5, post("getHsnList", params()).getJSONArray("data").size());
    }

    /** pools, pages, detail, state, images, limits, freight, promise, price, stock, addresses */
    @Test
    void productQueryApi() {
        String hsn = "SNM";
        long sku = seedSku(hsn, 0);
        // Deriving the pool name from the sku id keeps it distinct between runs.
        String pool = "P" + sku;
        jdbc.update("INSERT INTO mock_product_pool (page_num, hsn, name) VALUES (?, ?, 'pool')", pool, hsn);
        // Moves the seeded sku into the new pool; this only works if seedSku already wrote a pool
        // row for the sku.
        jdbc.update("UPDATE mock_product_sku_pool SET page_num = ? WHERE sku_id = ?", pool, sku);
        // A primary image row is added so skuImage has something to return.
        jdbc.update("INSERT INTO mock_product_image (sku_id, imgpath, is_primary, order_sort) VALUES (?, 'a.png', 1, 1)", sku);
        String skuId = String.valueOf(sku);
        // seedSku returns only the sku id, so the spu is looked up for the detail call.
        String spu = jdbc.queryForObject("SELECT spu_id FROM mock_product_sku WHERE sku_id = ?", String.class, sku);

        assertTrue(post("getPageNum", params("hsn", hsn)).getJSONArray("data").toJSONString().contains(pool));
        assertTrue(post("getSkuByPage", params("hsn", hsn, "pageNum", pool, "pageNo", 1)).getJSONObject("data").getJSONArray("skuIds").contains(skuId));
        // The detail for this spu lists one sku group, the one sku seeded.
        JSONObject detail = post("getDetail", params("hsn", hsn, "spu", spu, "sku", Collections.singletonList(skuId))).getJSONObject("data");
        assertEquals(spu, detail.getString("spu"));
        assertEquals(1, detail.getJSONArray("skuGroup").size());
        assertEquals(1, post("skuState", params("hsn", hsn, "sku", Collections.singletonList(skuId))).getJSONArray("data").size());
        assertTrue(post("skuImage", params("hsn", hsn, "sku", Collections.singletonList(skuId))).getBooleanValue("success"));
        assertTrue(post("checkAreaLimit", params("hsn", hsn, "skuIds", Collections.singletonList(skuId), "province", 1, "city", 2)).getBooleanValue("success"));
        assertTrue(post("check", params("hsn", hsn, "skuIds", Collections.singletonList(skuId))).getBooleanValue("success"));
        assertTrue(post("getFreight", params("hsn", hsn, "sku", Collections.singletonList(params("skuId", skuId, "num", 2)))).getBooleanValue("success"));
        assertTrue(post("getPromiseTips", params("hsn", hsn, "skuId", skuId)).getBooleanValue("success"));
        assertTrue(post("getSellPrice", params("hsn", hsn, "sku", Collections.singletonList(skuId))).getJSONArray("data").size() == 1);
        assertTrue(post("getNewStockById", params("hsn", hsn, "skuNums", Collections.singletonList(params("skuId", skuId, "num", 1)))).getBooleanValue("success"));

        // The form twins take a single sku as a plain string and list-valued fields such as
        // skuNums as JSON text.
        assertTrue(formJson("api/product/getDetail", params("hsn", hsn, "sku", skuId)).getBooleanValue("success"));
        assertTrue(formJson("api/product/skuState", params("hsn", hsn, "sku", skuId)).getBooleanValue("success"));
        assertTrue(formJson("api/price/getSellPrice", params("hsn", hsn, "sku", skuId)).getBooleanValue("success"));
        assertTrue(formJson("api/stock/getNewStockById", params("hsn", hsn, "skuNums", JSON.toJSONString(Collections.singletonList(params("skuId", skuId, "num", 1))), "area", "1_2_3")).getBooleanValue("success"));
        assertTrue(formJson("api/order/getPromiseInfo", params("hsn", hsn, "skuId", skuId)).getBooleanValue("success"));
        assertTrue(formJson("api/thirdPart/getThirdPart", params("hsn", hsn)).getBooleanValue("success"));

        // the seeded address chain and category tree
        JSONObject address = formJson("api/area/getJDAddressFromAddress", params("hsn", hsn, "address", "江苏省南京市鼓楼区宁海路街道1号")).getJSONObject("data");
        // The four ids are joined and compared at once, so any level of the address chain
        // resolving wrongly fails this check.
        assertEquals("1 2 3 4", String.join(" ", address.getString("provinceId"), address.getString("cityId"), address.getString("countyId"), address.getString("townId")));
        assertTrue(formJson("api/product/checkAreaLimit", params("hsn", hsn, "skuIds", skuId, "province", 1, "city", 2, "county", 3, "town", 4)).getBooleanValue("success"));
        // Walks three levels down the category tree along first children and expects catalog id 3
        // at the bottom.
        assertEquals("3", post("qryCategoryId", params()).getJSONArray("data").getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("catalogId"));
    }

    /** product back office, Excel import and product messages */
    @Test
    void productBackOffice() throws Exception {
        String hsn = "SN";
        // Fresh ids per run keep the spu and sku from colliding with rows left by other runs.
        long spu = uid();
        long sku = uid();
        assertTrue(post("addProductSpu", params("spuId", String.valueOf(spu), "name", "spu", "categoryId", "1", "tax", 13)).getBooleanValue("success"));
        assertTrue(post("addProductSku", params("skuId", String.valueOf(sku), "spuId", String.valueOf(spu), "hsn", hsn, "name", "sku", "state", 0)).getBooleanValue("success"));
        // The sku is created with state 0 and switched up, which the table shows as 1.
        assertTrue(post("updateProductSkuState", params("hsn", hsn, "sku", sku, "upOrDown", "up")).getBooleanValue("success"));
        assertEquals(1, jdbc.queryForObject("SELECT state FROM mock_product_sku WHERE sku_id = ?", Integer.class, sku));
        String pool = "P" + sku;
        assertTrue(post("addPool", params("hsn", hsn, "pageNum", pool, "name", "pool")).getBooleanValue("success"));
        jdbc.update("INSERT INTO mock_product_image (sku_id, imgpath, is_primary, order_sort) VALUES (?, 'a.png', 1, 1)", sku);
        // This update assumes addProductSku created a price row for the sku.
        jdbc.update("UPDATE mock_product_price SET price = 10, mock_price = 10 WHERE sku_id = ?", sku);
        assertTrue(post("addPoolSku", params("hsn", hsn, "pageNum", pool, "skuId", sku)).getBooleanValue("success"));
        // The pool is new, so it holds exactly the one sku added.
        assertEquals(1, post("qryPoolSku", params("pageNum", pool, "pageNo", 1, "pageSize", 10)).getJSONObject("data").getIntValue("recordsTotal"));
        assertTrue(post("qryProductList", params("hsn", hsn, "spuId", String.valueOf(spu), "pageNo", 1, "pageSize", 10)).getJSONObject("data").getJSONArray("rows").size() == 1);
        assertTrue(post("getLimitEnum", params()).getJSONObject("data").getJSONArray("stockState").size() == 5);
        // Type 6 messages are expected to include one that names this sku, produced by the back
        // office calls above.
        JSONArray messages = post("product/message/qryPushMessage", params("hsn", hsn, "type", 6)).getJSONArray("data");
        assertTrue(messages.toJSONString().contains(String.valueOf(sku)));
        assertTrue(post("product/message/push", params("hsn", hsn, "type", 2, "sku", sku)).getBooleanValue("success"));

        // import: one row whose detail, price and image JSON seed a new product
        long importSpu = uid();
        long importSku = uid();
        // One import row whose detail, price and image columns hold the JSON that the import turns
        // into a product.
        ImportProductBo row = new ImportProductBo();
        row.setExtSkuId(String.valueOf(importSku));
        row.setGetDetail(JSON.toJSONString(params("spu", String.valueOf(importSpu), "name", "imported", "category", Collections.singletonList("1"),
                "param", new JSONArray(), "skuGroup", Collections.singletonList(params("sku", String.valueOf(importSku), "name", "imported sku", "state", 1)))));
        row.setGetSellPrice(JSON.toJSONString(params("skuId", String.valueOf(importSku), "price", 9.5, "ecPrice", 10)));
        row.setSkuImage(JSON.toJSONString(params("sku", String.valueOf(importSku), "skuPic", Collections.singletonList(params("imgpath", "i.png", "isPrimary", 1)))));
        ByteArrayOutputStream excel = new ByteArrayOutputStream();
        // The workbook is written to memory and uploaded without touching disk.
        EasyExcel.write(excel, ImportProductBo.class).sheet().doWrite(Collections.singletonList(row));
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("hsn", hsn);
        // Overriding getFilename gives the multipart part a file name, so it is sent as an
        // uploaded .xlsx file.
        body.add("file", new ByteArrayResource(excel.toByteArray()) {
            @Override
            public String getFilename() {
                return "products.xlsx";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // Sent through rest with a multipart body because the upload carries a file.
        JSONObject imported = JSON.parseObject(rest.postForObject("/electricityMock/importProduct", new HttpEntity<>(body, headers), String.class));
        // The reply text is used as the failure message so a rejected import shows why.
        assertTrue(imported.getBooleanValue("success"), imported.toJSONString());
        assertEquals(hsn, jdbc.queryForObject("SELECT hsn FROM mock_product_sku WHERE sku_id = ?", String.class, importSku));
        // The image JSON held one picture, so one image row is expected.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM mock_product_image WHERE sku_id = ?", Integer.class, importSku));
        // the imported sku can be ordered
        JSONObject submitted = post("submitOrder", params("hsn", hsn, "province", "1", "city", "2", "thirdOrder", "T" + importSku,
                "sku", Collections.singletonList(params("skuId", importSku, "num", 1, "price", 10))));
        // An order for the imported sku succeeding shows that the import wrote everything an order
        // needs.
        assertTrue(submitted.getBooleanValue("success"), submitted.toJSONString());
    }

    /** the SAP mock stores the rows, answers, then pushes the order to sap.push.http; cancel marks the rows */
    @Test
    void sapMock() throws Exception {
        CompletableFuture<String> pushed = new CompletableFuture<>();
        // The push from the SAP mock must land on this fixed local port, so it has to match the
        // address the application pushes to.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18077), 0);
        server.createContext("/", exchange -> {
            // Only the first push body completes the future; later pushes leave it unchanged.
            pushed.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every push gets a 200 reply with a JSON body of known length.
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String material = "MAT" + uid();
            // MATNR is unique per run, so the rows for this order can be found by material alone.
            Map<String, Object> req = params("MessageHeader", params("Sender", "test"), "Tables", params("Header",
                    params("PUUID", "U1", "Rows", Collections.singletonList(params("MATNR", material, "MENGE", 2, "WERKS", "1000")))));
            JSONObject rsp = post("sap/sendSapOrder", req);
            // The synchronous reply is checked as exact text before waiting for the push.
            assertEquals("S成功", rsp.getJSONObject("Returns").getString("RESULT"));
            // The push follows the reply, so the test waits up to 20 seconds for the server to
            // receive it.
            String push = pushed.get(20, TimeUnit.SECONDS);
            assertTrue(push.contains(material) && push.contains("\"KZWI1\":\"100\""), push);
            // After the push the stored rows are expected in state 0; cancelling with the same
            // PUUID and material moves them to 1.
            assertEquals(0, jdbc.queryForObject("SELECT state FROM mock_sap_pur_info WHERE matnr = ?", Integer.class, material));
            post("sap/cancelSapOrder", params("Tables", params("Header", params("PUUID", "U1", "Rows", Collections.singletonList(params("MATNR", material))))));
            assertEquals(1, jdbc.queryForObject("SELECT state FROM mock_sap_pur_info WHERE matnr = ?", Integer.class, material));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a later run can
            // bind it again.
            server.stop(0);
        }
    }
}
