/*
 * Logs in as demo through SecurityJobsTest and posts to the operation-management endpoints. get()
 * asserts HTTP 200 and a body code of "0" before returning the parsed JSON. The first test covers
 * code lists and their cache entries, reflective service and DAO calls, and the refusal of a DAO
 * call aimed at the data source. The second walks one kuanghaoTest row through insert, read,
 * update, list, page and delete. Each row gets a random name so condition queries match only the
 * row the test created.
 */
package com.quanovio.plugin.opermanage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.SecurityJobsTest;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Operation management (002) over HTTP, signed in as the seeded user demo.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class OperManageJobsTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private CacheClient cacheClient;

    /**
     * Despite the name, every request is a POST with no body; parameters travel in the query
     * string.
     */
    private JSONObject get(String token, String url) {
        ResponseEntity<String> response = SecurityJobsTest.call(rest, HttpMethod.POST, url, token, null);
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        JSONObject json = JSON.parseObject(response.getBody());
        assertEquals("0", json.getString("code"), response.getBody());
        return json;
    }

    @Test
    void codeListsAndReflectiveCalls() {
        String token = SecurityJobsTest.loginDemo(rest);
        assertEquals(2, get(token, "/opermanage/application/queryListByTypeCode?typeCode=PLUGIN_STATUS").getJSONArray("data").size());
        // After the call the same code list is expected in the cache under codeList_ plus the type
        // code, with the same two entries.
        assertEquals(2, ((List<?>) cacheClient.get("codeList_PLUGIN_STATUS")).size());

        JSONArray companies = get(token, "/opermanage/application/queryListOtherConfig?tableName=tsm_company").getJSONArray("data");
        // The second company row is expected to carry tableArgs "-1".
        assertEquals("-1", companies.getJSONObject(1).getString("tableArgs"));
        assertNotNull(cacheClient.get("codeConfig_tsm_company"));
        assertFalse(get(token, "/opermanage/application/queryAll").getJSONArray("data").isEmpty());
        assertFalse(get(token, "/opermanage/codeListRest/queryAll").getJSONArray("data").isEmpty());
        get(token, "/opermanage/codeListRest/queryListByCondition");
        get(token, "/opermanage/application/getAllOnlineThreadCount");
        // The workflow URL is compared as an exact string.
        assertEquals("http://localhost:8080/osworkflow", get(token, "/opermanage/application/getOsworkflowUrl").getString("data"));

        String name = "op-" + UUID.randomUUID();
        // The insert returns the new row's id, which the last step uses to delete the row.
        String id = get(token, "/opermanage/kuanghaoTest/insert?name=" + name).getJSONObject("data").getString("id");
        assertNotNull(get(token, "/opermanage/application/invokeReflectServiceMethod?service_name=kuanghaoTestService&method_name=queryAll")
                .getJSONArray("data"));
        // With pageSize 1 the page holds exactly one row, while total may count more matches,
        // hence only total >= 1.
        JSONObject page = get(token, "/opermanage/application/executeInvokeReflectDaoMethodPage?pageNo=1&pageSize=1"
                + "&daoName=kuanghaoTestMapper&methodName=queryListByCondition&name=" + name).getJSONObject("data");
        assertEquals(1, page.getJSONArray("rows").size());
        assertTrue(page.getLongValue("total") >= 1);
        // Naming dataSource as the DAO with getConnection must be refused, as
        // SecurityJobsTest.assertRefused judges the response.
        SecurityJobsTest.assertRefused(SecurityJobsTest.call(rest, HttpMethod.POST,
                "/opermanage/application/executeInvokeReflectDaoMethod?daoName=dataSource&methodName=getConnection", token, null)
                );
        get(token, "/opermanage/kuanghaoTest/deleteById?id=" + id);
    }

    @Test
    void kuanghaoTestCrud() {
        String token = SecurityJobsTest.loginDemo(rest);
        String name = "op-" + UUID.randomUUID();
        // createDate is sent as a plain yyyy-MM-dd string in the query.
        String id = get(token, "/opermanage/kuanghaoTest/insert?name=" + name + "&content=first&createDate=2024-01-02")
                .getJSONObject("data").getString("id");
        assertEquals(name, get(token, "/opermanage/kuanghaoTest/queryById?id=" + id).getJSONObject("data").getString("name"));
        assertEquals("second", get(token, "/opermanage/kuanghaoTest/updateById?id=" + id + "&name=" + name + "&content=second")
                .getJSONObject("data").getString("content"));
        assertEquals(1, get(token, "/opermanage/kuanghaoTest/queryListByCondition?pageNo=1&pageSize=10&name=" + name)
                .getJSONArray("data").size());
        assertFalse(get(token, "/opermanage/kuanghaoTest/queryAll").getJSONArray("data").isEmpty());
        JSONObject page = get(token, "/opermanage/kuanghaoTest/queryListByConditionPage?pageNo=1&pageSize=5&name=" + name)
                .getJSONObject("data");
        assertEquals(1, page.getLongValue("total"));
        get(token, "/opermanage/kuanghaoTest/deleteById?id=" + id);
        // After the delete, queryById still answers code "0", but with no data.
        assertNull(get(token, "/opermanage/kuanghaoTest/queryById?id=" + id).get("data"));
    }
}
