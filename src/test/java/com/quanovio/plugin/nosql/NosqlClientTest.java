/*
 * Starts an Elasticsearch server on its default port once for the class, then exercises the NoSQL
 * client bean against indices created through the low-level client of EsManagerImpl. Each index
 * gets a random UUID name and a mapping with code as keyword and items as nested, so tests never
 * see each other's documents and the keyword and nested behaviour is fixed. Responses pass through
 * ok(), which expects respCode "0000". query() wraps a builder into a request and applies that
 * check, so the query assertions only ever see successful responses.
 */
package com.quanovio.plugin.nosql;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.nosql.bo.NosqlAddBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlBO;
import com.quanovio.plugin.nosql.bo.NosqlBaseBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlMapBO;
import com.quanovio.plugin.nosql.bo.NosqlOrderBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryGroupBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateArrayFieldReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateSingleReqBO;
import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlNullType;
import com.quanovio.plugin.nosql.constant.NosqlQueryValueType;
import com.quanovio.plugin.nosql.constant.NosqlSortOrder;
import com.quanovio.plugin.nosql.es.EsManagerImpl;
import com.quanovio.plugin.nosql.impl.NosqlBuilder;
import com.quanovio.plugin.nosql.impl.NosqlClientImpl;
import com.quanovio.plugin.nosql.impl.NosqlCreateBuilder;
import com.quanovio.stubs.elasticsearch.ElasticsearchServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.elasticsearch.client.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The NoSQL API of the running program against the Elasticsearch stand-in, then the rules
 * its queries rest on.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NosqlClientTest {

    @Autowired
    private NosqlClient nosqlClient;

    @Autowired
    private NosqlClientImpl nosqlClientImpl;

    @Autowired
    private EsManagerImpl esManager;

    @BeforeAll
    static void elasticsearch() throws Exception {
        // In JUnit 5's default per-method lifecycle a @BeforeAll method must be static; the server
        // is up before any test touches the client.
        ElasticsearchServer.start(ElasticsearchServer.DEFAULT_PORT);
    }

    private String newIndex() throws Exception {
        String index = "nosql-" + UUID.randomUUID();
        Request create = new Request("PUT", "/" + index);
        // Only code and items are mapped explicitly; other fields fall to dynamic mapping, which
        // turns strings into text with a keyword sub-field. The keyword assertions below depend on
        // that difference.
        create.setJsonEntity("{\"mappings\":{\"properties\":{\"code\":{\"type\":\"keyword\"},\"items\":{\"type\":\"nested\"}}}}");
        esManager.getLowLevelClient().performRequest(create);
        return index;
    }

    private static NosqlBO doc(String id, String json) {
        NosqlBO bo = new NosqlBO();
        bo.setId(id);
        bo.setObject(JSON.parseObject(json));
        return bo;
    }

    private static void ok(NosqlBaseBO rsp) {
        // The third argument is the failure message, so a failing call reports the service's own
        // description.
        assertEquals("0000", rsp.getRespCode(), rsp.getRespDesc());
    }

    private NosqlQueryByBuilderRsqBO query(String index, NosqlBuilder builder) {
        NosqlQueryByBuilderReqBO req = new NosqlQueryByBuilderReqBO();
        req.setIndex(index);
        req.setNosqlBuilder(builder);
        NosqlQueryByBuilderRsqBO rsp = nosqlClient.queryByBuilder(req);
        ok(rsp);
        return rsp;
    }

    private static NosqlQueryGroupBO group(NosqlConnetType type, NosqlQueryBO... queries) {
        NosqlQueryGroupBO group = new NosqlQueryGroupBO();
        group.setConnetType(type);
        // Wrapped in a mutable ArrayList rather than left as the unmodifiable List.of result.
        group.setNosqlQueryList(new ArrayList<>(List.of(queries)));
        return group;
    }

    @Test
    void addsUpdatesQueriesAndDeletesDocuments() throws Exception {
        String index = newIndex();
        NosqlAddSingleReqBO single = new NosqlAddSingleReqBO();
        single.setIndex(index);
        single.setNosqlBO(doc("1", "{\"name\":\"Alice Smith\",\"code\":\"A1\",\"age\":30,\"city\":\"Paris\",\"items\":[{\"sku\":\"x1\",\"qty\":2},{\"sku\":\"y2\",\"qty\":1}]}"));
        ok(nosqlClient.addSingle(single));
        // A null id lets Elasticsearch assign one; this fourth document (Dan, Rome, age 35, no
        // items) is the only one left after the deletes at the end.
        single.setNosqlBO(doc(null, "{\"name\":\"Dan Gray\",\"code\":\"D4\",\"age\":35,\"city\":\"Rome\"}"));
        ok(nosqlClient.addSingle(single));
        NosqlAddBatchReqBO batch = new NosqlAddBatchReqBO();
        batch.setIndex(index);
        batch.setNosqlBOList(List.of(doc("2", "{\"name\":\"Bob Stone\",\"code\":\"B2\",\"age\":40,\"city\":\"Rome\",\"items\":[{\"sku\":\"y2\",\"qty\":3}]}"),
                doc("3", "{\"name\":\"Carol White\",\"code\":\"C3\",\"age\":25,\"city\":\"Oslo\",\"note\":\"vip\",\"items\":[]}")));
        ok(nosqlClient.addBatch(batch));

        NosqlUpdateSingleReqBO update = new NosqlUpdateSingleReqBO();
        update.setIndex(index);
        // Only age is sent, so the other fields of document 1 must remain; the query later reads
        // both age 31 and the items from it.
        update.setNosqlBO(doc("1", "{\"age\":31}"));
        ok(nosqlClient.updateSingle(update));
        NosqlUpdateBatchReqBO updateBatch = new NosqlUpdateBatchReqBO();
        updateBatch.setIndex(index);
        // One request carries a field map applied to the listed ids (document 2's city becomes
        // Milan) and per-document maps (document 3's note becomes gold).
        updateBatch.setIds(List.of("2"));
        updateBatch.setMaps(Map.of("city", "Milan"));
        NosqlMapBO note = new NosqlMapBO();
        note.setId("3");
        note.setMaps(Map.of("note", "gold"));
        updateBatch.setNosqlBOList(List.of(note));
        ok(nosqlClient.updateBatch(updateBatch));
        NosqlUpdateArrayFieldReqBO array = new NosqlUpdateArrayFieldReqBO();
        array.setIndex(index);
        array.setId("1");
        // Targets the element of document 1's items whose sku is x1 and sets its qty to 5, leaving
        // the y2 element unchanged.
        array.setArrayFieldName("items");
        array.setIdFieldName("sku");
        array.setIdValue("x1");
        array.setMaps(Map.of("qty", 5));
        ok(nosqlClient.updateArrayField(array));

        // (age 26..45) AND (code A1 OR name like Bob) AND nested items.sku y2 AND city in (Paris, Milan) AND NOT note exists
        NosqlCreateBuilder create = new NosqlCreateBuilder();
        // Two OR groups joined by AND inside one outer group make the branch "code A1 or name like
        // Bob".
        NosqlQueryGroupBO either = new NosqlQueryGroupBO(List.of(
                group(NosqlConnetType.OR, new NosqlQueryBO("code", "A1", NosqlQueryValueType.ACCURATE)),
                group(NosqlConnetType.OR, new NosqlQueryBO("name", "Bob", NosqlQueryValueType.WILD_CARD))), NosqlConnetType.AND);
        NosqlQueryGroupBO nested = group(NosqlConnetType.AND, new NosqlQueryBO("items.sku", "y2", NosqlQueryValueType.ACCURATE));
        nested.setNestedPath("items");
        // Traced on the data above: age 26..45 keeps Alice (31), Bob (40) and Dan (35); city Paris
        // or Milan drops Dan; both remaining documents match the code/name branch, have a y2 item
        // and carry no note, so there are two hits.
        create.queryGroupList(List.of(group(NosqlConnetType.AND, new NosqlQueryBO("age", "26", "45"),
                new NosqlQueryBO("city", List.of("Paris", "Milan"), NosqlQueryValueType.ACCURATE)), either, nested,
                group(NosqlConnetType.NOT, new NosqlQueryBO("note", NosqlNullType.NOT_NULL))));
        create.orderBy("age", NosqlSortOrder.DESC);
        create.pageSize(1);
        // Sorted by age descending the hits are Bob (40), then Alice (31). With one hit per page,
        // page 2 holds Alice, hence totals of 2 and a single document with age 31 and qty 5.
        NosqlQueryByBuilderRsqBO page2 = query(index, create.pageNo(2));
        assertEquals(2, page2.getRecordsTotal());
        assertEquals(2, page2.getTotal());
        JSONObject alice = JSON.parseArray(page2.getDocumentStr()).getJSONObject(0);
        assertEquals(31, alice.getIntValue("age"));
        assertEquals(5, alice.getJSONArray("items").getJSONObject(0).getIntValue("qty"));
        // jsonSource is the generated query text; code is mapped as keyword, so it must appear as
        // code and never as code.keyword.
        assertTrue(page2.getJsonSource().contains("\"code\"") && !page2.getJsonSource().contains("code.keyword"));

        NosqlOrderBO byAge = new NosqlOrderBO();
        byAge.setFieldName("age");
        byAge.setSortOrder(NosqlSortOrder.ASC);
        NosqlCreateBuilder agg = new NosqlCreateBuilder();
        // Buckets by city.keyword with an age-ascending order list. Taking the cities by their
        // documents' ages, Oslo (25), Paris (31), Rome (35), Milan (40), a page of two yields Oslo
        // and Paris, while recordsTotal still counts all four buckets.
        agg.queryAgg("city.keyword", List.of(byAge));
        NosqlQueryByBuilderRsqBO groups = query(index, agg.pageSize(2));
        assertEquals(4, groups.getRecordsTotal());
        JSONArray cities = JSON.parseArray(groups.getDocumentStr());
        assertEquals(List.of("Oslo", "Paris"), List.of(cities.getJSONObject(0).getString("city"), cities.getJSONObject(1).getString("city")));
        // Each bucket carries its documents in aggList; Oslo's only document is Carol's, whose
        // note was updated to gold.
        assertEquals("gold", cities.getJSONObject(0).getJSONArray("aggList").getJSONObject(0).getString("note"));
        NosqlCreateBuilder twoLevels = new NosqlCreateBuilder();
        // A second queryAgg call nests code buckets under the city buckets in sub_aggregations;
        // bucket index 1 is expected to hold C3, Carol's code.
        twoLevels.queryAgg("city.keyword");
        JSONArray byCity = JSON.parseArray(query(index, twoLevels.queryAgg("code")).getDocumentStr());
        assertEquals("C3", byCity.getJSONObject(1).getJSONArray("sub_aggregations").getJSONObject(0).getString("code"));

        NosqlDeleteSingleReqBO deleteSingle = new NosqlDeleteSingleReqBO();
        deleteSingle.setIndex(index);
        deleteSingle.setId("3");
        ok(nosqlClient.deleteSingle(deleteSingle));
        NosqlDeleteBatchReqBO deleteBatch = new NosqlDeleteBatchReqBO();
        deleteBatch.setIndex(index);
        deleteBatch.setIds(List.of("1", "2"));
        ok(nosqlClient.deleteBatch(deleteBatch));
        NosqlQueryByBuilderReqBO all = new NosqlQueryByBuilderReqBO();
        all.setIndex(index);
        // A request with an index and no builder is expected to match every document, so the count
        // is the one left, Dan's.
        assertEquals(1, nosqlClient.queryByBuilder(all).getRecordsTotal());
    }

    @Test
    void keywordSubFieldOnlyForTextFields() throws Exception {
        String index = newIndex();
        // addData returns the raw response JSON, from which _id is read; with a null id the server
        // generates one.
        String id = JSON.parseObject(nosqlClientImpl.addData(index, null, JSON.parseObject("{\"code\":\"K-1\",\"name\":\"Eve Stone\"}"))).getString("_id");
        assertFalse(id.isEmpty());
        NosqlCreateBuilder create = new NosqlCreateBuilder();
        // Both conditions are exact matches. name is dynamically mapped text, so its exact match
        // must go through name.keyword, while code, already a keyword, is used as it is.
        create.queryGroup(List.of(new NosqlQueryBO("code", "K-1", NosqlQueryValueType.ACCURATE), new NosqlQueryBO("name", "Eve Stone", NosqlQueryValueType.ACCURATE)));
        NosqlQueryByBuilderRsqBO rsp = query(index, create.build());
        assertEquals(1, rsp.getRecordsTotal());
        assertTrue(rsp.getJsonSource().contains("\"name.keyword\"") && !rsp.getJsonSource().contains("code.keyword"));
    }

    @Test
    void builderKeepsGroupsApartFromOrders() {
        // groupBy must fill only the group list; the order list stays empty.
        NosqlBuilder builder = new NosqlCreateBuilder().groupBy("city");
        assertEquals("city", builder.getNosqlGroupList().get(0).getFieldName());
        assertTrue(builder.getNosqlOrderList().isEmpty());
        // A request with no index is expected to come back with respCode 8888 instead of throwing.
        assertEquals("8888", nosqlClient.queryByBuilder(new NosqlQueryByBuilderReqBO()).getRespCode());
    }
}
