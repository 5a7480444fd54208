/*
 * Tests the jdHpartyCheck plugin in a full Spring Boot context on a random port. Before each test,
 * `setUp` takes a named lock through the data source and empties the three plugin tables for
 * plugin 9. It then registers the plugin config with `handleAdd`, pointing `tokenPath` at a
 * `TokenEndpoint`. Tests rewrite that endpoint's `answer` text to change the token handed out on
 * the next fetch. Account writes through `modifycompanymsg` and the refresh endpoints store
 * results in `jd_hparty_check_token`, which tests read directly through `account`. `tearDown`
 * closes the endpoint, removes both Quartz job names a test can create, and releases the lock
 * last.
 */
package com.quanovio.plugin.pluginjobs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.config.InitJdSyncDataTaskListener;
import com.quanovio.plugin.config.InitScheduleJDTaskListener;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.service.JdHpartyCheckSyncTokenDataHandler;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Plugin jdHpartyCheck: admin side (020) through the portal's handler calls and its endpoints, gateway side (024)
 * through the gateway's plugin run. Portal plugin 9 is jdHpartyCheck, deployed as deploy id 9 in cluster 1.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JdHpartyCheckPluginTest {

    /**
     * Serves at once as plugin id, ability deploy id and gateway `abilityPluginId` throughout.
     */
    private static final long PLUGIN = 9L;

    @Autowired
    private PluginHost host;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private QuartzScheduleManager quartz;
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private InitScheduleJDTaskListener scheduleListener;
    @Autowired
    private InitJdSyncDataTaskListener importListener;
    @Autowired
    private JdHpartyCheckSyncTokenDataHandler importHandler;
    @Autowired
    private NodeInfoConfig nodeInfoConfig;

    /**
     * Suffixed with `nanoTime`, so each test instance gets its own client id and org. The Quartz
     * job name is built from `clientId`.
     */
    private final String clientId = "jcid" + System.nanoTime();
    private final String org = "jorg" + System.nanoTime();
    /**
     * Named lock held from the start of `setUp` to the end of `tearDown`.
     */
    private AutoCloseable lock;
    private TokenEndpoint endpoint;
    private String login;

    @BeforeEach
    void setUp() throws Exception {
        // Taken before the deletes, so the table clearing and config insert below run under the
        // lock.
        lock = TokenEndpoint.lock(dataSource, "jdHpartyCheck-tests");
        jdbc.update("DELETE FROM plugin_jd_hparty_check");
        jdbc.update("DELETE FROM jd_hparty_check_token");
        jdbc.update("DELETE FROM ability_plugin_jd_hparty_check WHERE ability_plugin_deploy_id = ?", PLUGIN);
        endpoint = new TokenEndpoint();
        UserHolder.setUserId("3001");
        // The refresh cron is tied to a single far-off year, so it never fires during a run. Every
        // refresh here is driven explicitly. `taskSwitch` 1 turns the refresh task on.
        assertEquals("0", handler("plugin", "handleAdd", Map.of("pluginId", PLUGIN, "appRegion", List.of("1", "R001"),
                "clientId", clientId, "clientSecret", "jsec", "tokenPath", endpoint.url(), "refreshInterval", "0 0 0 1 1 ? 2099",
                "taskSwitch", 1)).getCode());
        // Session used by every `post` call; `sync` calls `rest` without it.
        login = SecurityJobsTest.loginDemo(rest);
    }

    @AfterEach
    void tearDown() throws Exception {
        // The `finally` block releases the lock even if closing the endpoint or removing a job
        // throws. The "n" name is the one `configAndAccounts` renames the job to.
        try {
            endpoint.close();
            quartz.removeJob("jdHpartyCheck-" + clientId);
            quartz.removeJob("jdHpartyCheck-" + clientId + "n");
        } finally {
            lock.close();
        }
    }

    private RspBO handler(String position, String method, Object input) throws Exception {
        // The input is serialized with fastjson. When it is a bare `Long`, as in the ability
        // `handleDelete` call, "java.lang.Long" goes along as the type name; otherwise none is
        // passed.
        return host.callHandler("jdHpartyCheck", position, method, JSON.toJSONString(input), input instanceof Long ? "java.lang.Long" : null);
    }

    private JSONObject post(String path, Object body) {
        ResponseEntity<String> response = SecurityJobsTest.call(rest, HttpMethod.POST, path, login, body);
        // The response body is the assertion message, so a failed status shows what the server
        // returned.
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        return JSON.parseObject(response.getBody());
    }

    private Map<String, Object> account(String orgId) {
        // `queryForMap` throws unless exactly one account row exists for this plugin and org.
        return jdbc.queryForMap("SELECT * FROM jd_hparty_check_token WHERE plugin_id = ? AND orgid = ?", PLUGIN, orgId);
    }

    private void companyMsg(String type, String user) {
        // The type selects the action ("put", "modify" or "delete"). The password "pw" is the one
        // `refreshPostsASignedForm` hashes.
        assertTrue(post("/plugin/jdHpartyCheck/modifycompanymsg", Map.of("orgid", org, "type", type, "username", user,
                "password", "pw", "companyName", "Co")).getBooleanValue("success"));
    }

    private Map<String, Object> gatewayRun(Map<String, Object> body) {
        // Wraps the business body with one jdHpartyCheck plugin entry, region R001 and cluster 1.
        return host.runPlugin("jdHpartyCheck", JSON.toJSONString(Map.of("plugins", List.of(Map.of("pluginType", "jdHpartyCheck",
                "pluginId", PLUGIN, "abilityPluginId", PLUGIN)), "region", Map.of("regionCode", "R001"), "clusterId", 1, "body", body)));
    }

    @Test
    void configAndAccounts() throws Exception {
        assertNotNull(((Map<?, ?>) handler("plugin", "handleGetInfo", null).getData()).get("fields"));
        assertEquals("jdHpartyCheck-plugin", post("/plugin/jdHpartyCheck/pluginInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data").getString("pluginName"));
        JSONObject ext = post("/plugin/jdHpartyCheck/pluginExtInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data");
        assertEquals(clientId, ext.getString("clientId"));

        companyMsg("put", "alice");
        // The "put" fetched a token at once; "tk-1" comes from the endpoint's initial answer.
        assertEquals("tk-1", account(org).get("access_token"));
        assertEquals(1, post("/plugin/jdHpartyCheck/pluginExtInfoList", Map.of("pluginId", PLUGIN, "pageNo", 1, "pageSize", 10))
                .getJSONObject("data").getIntValue("total"));
        Object id = account(org).get("jd_hparty_check_token_id");
        // `is_running` moves 1 → 0 on `checkOut`, back to 1 on `checkIn`, and to 3 on "delete".
        // The row stays in place, since `account` still finds it.
        post("/plugin/jdHpartyCheck/checkOut", Map.of("jdHpartyCheckTokenIds", List.of(id)));
        assertEquals(0, account(org).get("is_running"));
        post("/plugin/jdHpartyCheck/checkIn", Map.of("jdHpartyCheckTokenIds", List.of(id)));
        assertEquals(1, account(org).get("is_running"));
        companyMsg("modify", "bob");
        assertEquals("bob", account(org).get("user_name"));
        companyMsg("delete", "bob");
        assertEquals(3, account(org).get("is_running"));

        // a new client id takes the refresh job to the new name
        post("/plugin/jdHpartyCheck/start", Map.of("pluginId", PLUGIN));
        assertTrue(quartz.checkJob("jdHpartyCheck-" + clientId));
        // Changing the client id makes the modify drop the job under the old name and register one
        // under the new name.
        assertEquals("0", post("/plugin/jdHpartyCheck/modPluginExt", Map.of("pluginHpartyCheckId", ext.getLong("pluginHpartyCheckId"),
                "appRegion", List.of("1", "R001"), "clientId", clientId + "n", "clientSecret", "jsec", "tokenPath", endpoint.url(),
                "refreshInterval", "0 0 0 1 1 ? 2099", "taskSwitch", 1)).getString("code"));
        assertFalse(quartz.checkJob("jdHpartyCheck-" + clientId));
        assertTrue(quartz.checkJob("jdHpartyCheck-" + clientId + "n"));

        handler("plugin", "handleDelete", Map.of("pluginId", PLUGIN));
        // The plugin-level `handleDelete` removes the config rows for plugin 9.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_jd_hparty_check WHERE plugin_id = ?", Integer.class, PLUGIN));
    }

    @Test
    void refresh() throws Exception {
        // Binds the plugin at ability level, after which saving an account leaves a push notice in
        // Redis.
        handler("ability", "handleAdd", Map.of("abilityPluginDeployId", PLUGIN, "pluginId", PLUGIN));
        companyMsg("put", "carol");
        // The key is "atp-push-" followed by node IP, ":", port, "-" and cluster id, all read from
        // `NodeInfoConfig`.
        String notice = redis.opsForValue().get("atp-push-" + nodeInfoConfig.getNodeIp() + ":" + nodeInfoConfig.getPort() + "-" + nodeInfoConfig.getClusterId());
        assertTrue(notice.contains("jdHpartyCheck") && notice.contains(org), notice);

        Object id = account(org).get("jd_hparty_check_token_id");
        endpoint.answer = endpoint.answer.replace("tk-1", "tk-2");
        post("/plugin/jdHpartyCheck/execute", Map.of("jdHpartyCheckTokenId", id));
        assertEquals("tk-2", account(org).get("access_token"));
        endpoint.answer = endpoint.answer.replace("tk-2", "tk-3");
        post("/plugin/jdHpartyCheck/executeAll", Map.of("pluginId", PLUGIN));
        assertEquals("tk-3", account(org).get("access_token"));

        String job = "jdHpartyCheck-" + clientId;
        post("/plugin/jdHpartyCheck/stop", Map.of("pluginId", PLUGIN));
        assertFalse(quartz.checkJob(job));
        post("/plugin/jdHpartyCheck/start", Map.of("pluginId", PLUGIN));
        assertTrue(quartz.checkJob(job));
        quartz.removeJob(job);
        // After the job is removed, calling the schedule listener's `setServletContext` registers
        // it again, as the next assertion checks.
        scheduleListener.setServletContext(null);
        assertTrue(quartz.checkJob(job));
        endpoint.answer = endpoint.answer.replace("tk-3", "tk-job");
        // The triggered job runs on a scheduler thread, so the loop polls the table every 100 ms,
        // up to 100 times (about 10 s).
        scheduler.triggerJob(JobKey.jobKey(job, "JOB_GROUP_DEFAULT"));
        for (int i = 0; i < 100 && !"tk-job".equals(account(org).get("access_token")); i++) {
            Thread.sleep(100);
        }
        assertEquals("tk-job", account(org).get("access_token"));

        // A failed token reply makes `execute` set `is_running` to 2.
        endpoint.answer = "{\"success\":false}";
        post("/plugin/jdHpartyCheck/execute", Map.of("jdHpartyCheckTokenId", id));
        assertEquals(2, account(org).get("is_running"));
    }

    @Test
    void refreshPostsASignedForm() {
        companyMsg("put", "dave");
        // The last request to the endpoint was form-encoded.
        assertEquals("application/x-www-form-urlencoded", endpoint.contentTypes.get(endpoint.contentTypes.size() - 1));
        Map<String, String> form = TokenEndpoint.form(endpoint.lastBody());
        String md5pw = DigestUtils.md5DigestAsHex("pw".getBytes(StandardCharsets.UTF_8));
        // Sign = upper-case MD5 hex of secret + timestamp + client id + username + MD5 hex of the
        // password + grant type + secret. The timestamp is taken from the form itself.
        String sign = DigestUtils.md5DigestAsHex(("jsec" + form.get("timestamp") + clientId + "dave" + md5pw + "access_token" + "jsec")
                .getBytes(StandardCharsets.UTF_8)).toUpperCase();
        // Map equality means the form holds exactly these seven fields, with the password sent as
        // its MD5 hex.
        assertEquals(Map.of("client_id", clientId, "client_secret", "jsec", "username", "dave", "password", md5pw,
                "grant_type", "access_token", "timestamp", form.get("timestamp"), "sign", sign), form);
    }

    @Test
    void cronIsChecked() {
        // Day-of-month 32 is not a valid cron value, so `handleAdd` throws `ZTBusinessException`.
        assertThrows(ZTBusinessException.class, () -> handler("plugin", "handleAdd", Map.of("pluginId", PLUGIN, "appRegion",
                List.of("1", "R001"), "clientId", "x", "clientSecret", "s", "tokenPath", "p", "refreshInterval", "0 0 0 32 1 ?")));
        // A non-cron interval such as "hourly" is refused at the endpoint.
        ResponseEntity<String> refused = SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/jdHpartyCheck/modPluginExt", login,
                Map.of("pluginHpartyCheckId", 1, "appRegion", List.of("1", "R001"), "clientId", "x", "clientSecret", "s",
                        "tokenPath", "p", "refreshInterval", "hourly", "taskSwitch", 0));
        SecurityJobsTest.assertRefused(refused);
    }

    @Test
    void accountImportAtStart() {
        endpoint.answer = "{\"success\":true,\"data\":{\"rows\":[{\"orgId\":\"" + org + "\",\"orgName\":\"Co\",\"jdPin\":\"pin1\",\"jdPinPassword\":\"pp\"}]}}";
        // The import handler's private `jdTokenPath` is swapped for the endpoint URL and restored
        // in `finally`, so later tests see the original value.
        Object path = ReflectionTestUtils.getField(importHandler, "jdTokenPath");
        ReflectionTestUtils.setField(importHandler, "jdTokenPath", endpoint.url());
        try {
            // Runs the account import through the listener's `setServletContext`.
            importListener.setServletContext(null);
        } finally {
            ReflectionTestUtils.setField(importHandler, "jdTokenPath", path);
        }
        // Checks the `orgid` sent in the import request's JSON body.
        assertEquals("2334", JSON.parseObject(endpoint.lastBody()).getString("orgid"));
        // The `jdPin` from the answer's row becomes `user_name`, and the imported account starts
        // with `is_running` 1.
        assertEquals("pin1", account(org).get("user_name"));
        assertEquals(1, account(org).get("is_running"));
    }

    @Test
    void bindingAndSync() throws Exception {
        handler("ability", "handleAdd", Map.of("abilityPluginDeployId", PLUGIN, "pluginId", PLUGIN));
        companyMsg("put", "erin");
        for (String path : List.of("syncAllData", "syncIncrementData", "syncIncrementDataByAbility")) {
            // The `ByAbility` path is queried with `primaryId` 1; the other two use the plugin id.
            JSONObject row = sync(path, path.endsWith("ByAbility") ? 1L : PLUGIN).getJSONObject("data").getJSONArray("jd_hparty_check_token").getJSONObject(0);
            assertEquals(org, row.getString("orgid"));
            assertEquals(clientId, row.getString("clientId"));
        }
        handler("ability", "handleDelete", PLUGIN);
        // After the ability-level delete, a full sync carries no `jd_hparty_check_token` data.
        assertNull(sync("syncAllData", PLUGIN).getJSONObject("data").get("jd_hparty_check_token"));
    }

    private JSONObject sync(String path, Long primaryId) {
        // Posted without the login session, with `secondLevel` "pluginExt".
        return JSON.parseObject(rest.postForObject("/sync/jdHpartyCheck/" + path, Map.of("clusterId", 1, "hirerId", 1,
                "firstLevel", "plugin", "secondLevel", "pluginExt", "primaryId", primaryId), String.class));
    }

    @Test
    void gatewayPlugin() {
        // The key is built from cluster 1, the org and region R001. Its value supplies the token
        // and client id the plugin adds to the request.
        String key = "atp-jdHpartyCheck-1-" + org + "-R001";
        redis.opsForValue().set(key, "{\"token\":\"jt\",\"clientId\":\"jc\"}");
        try {
            Map<String, Object> run = gatewayRun(Map.of("orgId", org, "hsn", "jd01"));
            // With a stored token, the body becomes a form carrying `token`, `appkey` (taken from
            // `clientId`) and `orgId`.
            assertTrue(TokenEndpoint.form((String) run.get("body")).entrySet().containsAll(Map.of("token", "jt", "appkey", "jc", "orgId", org).entrySet()), String.valueOf(run));
            assertEquals("application/x-www-form-urlencoded", ((Map<?, ?>) run.get("selfDefMap")).get("Content-Type"));
            // "A+B shop" survives form encoding and decoding unchanged, plus sign and space
            // included.
            assertEquals("A+B shop", TokenEndpoint.form((String) gatewayRun(Map.of("orgId", org, "hsn", "jd01", "shop", "A+B shop")).get("body")).get("shop"));
            // Without `orgId`, the body passes through as its original JSON.
            assertEquals("{\"hsn\":\"sn01\"}", gatewayRun(Map.of("hsn", "sn01")).get("body"));
        } finally {
            redis.delete(key);
        }
        // Once the key is deleted, a request naming the org is refused.
        assertThrows(AbilityException.class, () -> gatewayRun(Map.of("orgId", org)));
    }
}
