/*
 * Tests the hpartyCheck plugin end to end against a JDK HttpServer on a free localhost port that
 * issues tokens. Before each test, portal rows are seeded under ids derived from nanoTime and a
 * login is obtained through SecurityJobsTest.loginDemo. Tests then drive admin handlers through
 * PluginHost, controllers over REST with that login, Quartz jobs, the cache client, the sync
 * endpoints and the gateway plugin. The server stores each request body in lastRequest, so a test
 * reads it right after a call to see what the plugin sent. cleanUp deletes the plugin through its
 * handler first, then removes the seeded rows and both regions' cache keys.
 */
package com.quanovio.plugin.hpartycheck;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.config.HpartyCheckPubSubRedisClient;
import com.quanovio.plugin.config.InitScheduleTaskListener;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.controller.HpartyCheckController;
import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.task.TokenRefreshTask;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.util.JDToken;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.connection.DefaultMessage;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The hpartyCheck plugin's configuration, token refresh (now and on its cron) against a token service on
 * localhost, binding, export and sync (025), and its gateway plugin with the refresh notice (028).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HpartyCheckPluginTest {

    /**
     * Shared by all tests; started once before them and stopped after them.
     */
    private static HttpServer tokenService;

    /**
     * Counter appended to every issued token, so each refresh yields a different value such as
     * hpc-1, then hpc-2.
     */
    private static final AtomicInteger HITS = new AtomicInteger();

    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    private static volatile String lastRequest;

    @Autowired
    private PluginHost pluginHost;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private QuartzScheduleManager quartzScheduleManager;

    @Autowired
    private InitScheduleTaskListener initScheduleTaskListener;

    @Autowired
    private HpartyCheckPubSubRedisClient pubSubRedisClient;

    @Autowired
    private NodeInfoConfig nodeInfoConfig;

    @Autowired
    private HpartyCheckController controller;

    /**
     * nanoTime % 1e9 lies strictly between -1e9 and 1e9, so the id falls between 3e9 and 5e9,
     * beyond int range. JUnit makes a new instance per test method by default, so each test gets
     * fresh ids.
     */
    private final long pluginId = 4_000_000_000L + System.nanoTime() % 1_000_000_000L;

    /**
     * Also used as the region_id of the second ("jd") region row.
     */
    private final long deployId = pluginId + 1;

    private final String region = "h8r" + pluginId;

    /**
     * Cache key under which the plugin keeps the token record for this region; the same prefix is
     * used below with the "jd" and "dayao" region codes.
     */
    private final String key = "atp-hpartyCheck-1-" + region;

    /**
     * Generated by the database and read back by app code in portalData.
     */
    private long appId;

    /**
     * Login returned by loginDemo; every controller call through post sends it.
     */
    private String login;

    @BeforeAll
    static void startTokenService() throws Exception {
        // Port 0 lets the system pick a free port; tokenPath is later built from
        // getAddress().getPort().
        tokenService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenService.createContext("/token", exchange -> {
            String req = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastRequest = req;
            // A body containing "wrong" (for example userName "wrong") gets status 500 and the
            // text "refused". A form body with grant_type=password gets a token "d-N" under data,
            // and anything else gets "hpc-N" under result, both with expires_in 7200.
            int status = req.contains("wrong") ? 500 : 200;
            String body = status == 500 ? "refused" : req.contains("grant_type=password")
                    ? "{\"success\":true,\"data\":{\"access_token\":\"d-" + HITS.incrementAndGet() + "\",\"expires_in\":7200}}"
                    : "{\"success\":true,\"result\":{\"access_token\":\"hpc-" + HITS.incrementAndGet() + "\",\"expires_in\":7200}}";
            // A length of 0 makes the response chunked, and close ends it.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        tokenService.start();
    }

    @AfterAll
    static void stopTokenService() {
        tokenService.stop(0);
    }

    @BeforeEach
    void portalData() {
        // Positional inserts, so the values must follow the table's column order.
        jdbcTemplate.update("INSERT INTO portal_plugin VALUES (?, 'hpc-test', 'hpartyCheck', 'hpartyCheck', 0, ?)", pluginId, region);
        jdbcTemplate.update("INSERT INTO portal_ability_plugin_deploy VALUES (?, 1, ?, 1, 1, ?)", deployId, pluginId, region);
        jdbcTemplate.update("INSERT INTO portal_app (app_name, app_code, tenant_id, region_code) VALUES ('hpc-app', ?, 1, ?)", "hpc-" + pluginId, region);
        // app_id is generated, so it is read back through the unique app code.
        appId = jdbcTemplate.queryForObject("SELECT app_id FROM portal_app WHERE app_code = ?", Long.class, "hpc-" + pluginId);
        // Two regions for the same app: this run's region with id pluginId and the "jd"-prefixed
        // region with id deployId, both used by the tests below.
        jdbcTemplate.update("INSERT INTO portal_region (region_id, region_code, region_name, app_id, cluster_id, attend_status) VALUES (?, ?, 'region-hpc', ?, 1, 1), (?, ?, 'region-jd', ?, 1, 1)",
                pluginId, region, appId, deployId, "jd" + region, appId);
        // Sets the user id held by UserHolder on the test thread before the handler calls that
        // follow.
        UserHolder.setUserId("3001");
        login = SecurityJobsTest.loginDemo(rest);
    }

    @AfterEach
    void cleanUp() throws Exception {
        // The plugin handler is called before any rows are removed; the rows then go in reverse
        // order of insertion.
        pluginHost.callHandler("hpartyCheck", "plugin", "handleDelete", "{\"pluginId\":" + pluginId + "}", null);
        jdbcTemplate.update("DELETE FROM ability_plugin_hparty_check WHERE ability_plugin_deploy_id = ?", deployId);
        jdbcTemplate.update("DELETE FROM portal_region WHERE region_id IN (?, ?)", pluginId, deployId);
        jdbcTemplate.update("DELETE FROM portal_app WHERE app_id = ?", appId);
        jdbcTemplate.update("DELETE FROM portal_ability_plugin_deploy WHERE ability_plugin_deploy_id = ?", deployId);
        jdbcTemplate.update("DELETE FROM portal_plugin WHERE plugin_id = ?", pluginId);
        cacheClient.delete(key);
        cacheClient.delete("atp-hpartyCheck-1-jd" + region);
    }

    @Test
    void pluginConfig() throws Exception {
        // The plugin's configuration description contains a "fields" entry.
        assertTrue(((JSONObject) pluginHost.callHandler("hpartyCheck", "plugin", "handleGetInfo", null, null).getData()).containsKey("fields"));
        addPlugin("0 0 3 * * ?", 0);
        assertEquals("hpc-test", post("/plugin/hpartyCheck/pluginInfo", Map.of("pluginId", pluginId)).getJSONObject("data").getString("pluginName"));
        JSONObject ext = extInfo();
        // appRegion comes back as strings: the app id, then the region code.
        assertEquals(List.of(String.valueOf(appId), region), ext.getJSONArray("appRegion").toJavaList(String.class));
        assertEquals(List.of("token", "appkey"), ext.getJSONArray("appendContents").toJavaList(String.class));
        // keyStatus is empty while no ability is bound.
        assertEquals("", ext.getString("keyStatus"));
        assertEquals(2, post("/plugin/hpartyCheck/allCallProtocol", Map.of()).getJSONArray("data").size());
        assertEquals(4, post("/plugin/hpartyCheck/allAppend", Map.of()).getJSONArray("data").size());

        ext.put("userName", "user-2");
        // Modifying succeeds even before any token row exists, and the new userName reaches
        // plugin_hparty_check; accountCount stays 0.
        assertEquals("0", post("/plugin/hpartyCheck/modPluginExt", ext).getString("code"), "no token row yet");
        assertEquals("user-2", jdbcTemplate.queryForObject("SELECT user_name FROM plugin_hparty_check WHERE plugin_id = ?", String.class, pluginId));
        assertEquals(0, stats().getIntValue("accountCount"));

        // A cache entry placed before binding makes keyStatus report per cluster, starting with
        // "default-cluster(".
        cacheClient.set(key, "{\"token\":\"other\"}", 600);
        bind();
        assertTrue(extInfo().getString("keyStatus").startsWith("default-cluster("), "key status per cluster");

        // Deleting the plugin removes both its configuration row and its token rows.
        pluginHost.callHandler("hpartyCheck", "plugin", "handleDelete", "{\"pluginId\":" + pluginId + "}", null);
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM plugin_hparty_check WHERE plugin_id = ?", Integer.class, pluginId));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM hparty_check_token WHERE plugin_id = ?", Integer.class, pluginId));
    }

    @Test
    void refreshNowJsonFormJdDayaoAndFailure() throws Exception {
        addPlugin("0 0 3 * * ?", 0);
        bind();
        JSONObject ext = extInfo();
        // With callProtocol 0 the refresh posts JSON carrying clientId. The token is written to
        // hparty_check_token and cached with the appends joined by commas and callProtocol "JSON".
        assertEquals(Boolean.TRUE, post("/plugin/hpartyCheck/execute", ext).getBoolean("data"));
        assertEquals("client-1", JSON.parseObject(lastRequest).getString("clientId"));
        String token = accessToken();
        assertTrue(token.startsWith("hpc-"));
        JSONObject stored = JSON.parseObject((String) cacheClient.get(key));
        assertEquals(token, stored.getString("token"));
        assertEquals("token,appkey", stored.getString("appends"));
        assertEquals("JSON", stored.getString("callProtocol"));
        // queryCurl renders the refresh call as a curl POST to the local token URL.
        assertTrue(post("/plugin/hpartyCheck/queryCurl", Map.of("pluginId", pluginId)).getString("data")
                .startsWith("curl --location --request POST 'http://127.0.0.1:" + tokenService.getAddress().getPort() + "/token'"));

        // Switching to callProtocol 1 sends a form, and the binding moves to the "jd" region so
        // the token is cached under that region's key.
        ext.put("callProtocol", 1);
        ext.put("appRegion", List.of(String.valueOf(appId), "jd" + region));
        assertEquals("0", post("/plugin/hpartyCheck/modPluginExt", ext).getString("code"));
        post("/plugin/hpartyCheck/execute", ext);
        Map<String, String> form = form(lastRequest);
        assertTrue(form.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), form.get("timestamp"));
        // The sign is the upper-case MD5 of secret + timestamp + clientId + userName +
        // MD5(password) + "access_token" + secret; the form carries no client_secret.
        assertEquals(JDToken.getMD5Str("secret-1" + form.get("timestamp") + "client-1user-1" + JDToken.getMD5Str("pw-1") + "access_tokensecret-1").toUpperCase(), form.get("sign"));
        assertNull(form.get("client_secret"));
        assertEquals(accessToken(), JSON.parseObject((String) cacheClient.get("atp-hpartyCheck-1-jd" + region)).getString("token"));

        // With plugin_ename 'dayao_erp_h8' the refresh uses the password grant and stores the
        // token with a "Bearer " prefix. A failed refresh then answers code "1" and leaves the
        // stored token as it was.
        jdbcTemplate.update("UPDATE portal_plugin SET plugin_ename = 'dayao_erp_h8' WHERE plugin_id = ?", pluginId);
        post("/plugin/hpartyCheck/execute", ext);
        assertEquals("password", form(lastRequest).get("grant_type"));
        assertTrue(accessToken().startsWith("Bearer d-"));
        ext.put("userName", "wrong");
        assertEquals("1", post("/plugin/hpartyCheck/execute", ext).getString("code"));
        assertTrue(accessToken().startsWith("Bearer d-"));

        // Back under ename hpartyCheck, a failed refresh answers code "1", and the stored
        // access_token becomes the service's error body "refused".
        jdbcTemplate.update("UPDATE portal_plugin SET plugin_ename = 'hpartyCheck' WHERE plugin_id = ?", pluginId);
        ext.put("userName", "wrong");
        JSONObject failed = post("/plugin/hpartyCheck/execute", ext);
        assertEquals("1", failed.getString("code"));
        assertEquals("refused", accessToken());
    }

    @Test
    void scheduledRefreshStartAndStop() throws Exception {
        // The cron fires every second and taskSwitch 1 schedules the job, named "hpartyCheck-"
        // plus the token id.
        addPlugin("* * * * * ?", 1);
        bind();
        String job = "hpartyCheck-" + tokenId();
        assertTrue(quartzScheduleManager.checkJob(job));
        String first = accessToken();
        // Polls every 200 ms for up to 10 seconds until the job has replaced the token.
        long until = System.currentTimeMillis() + 10_000;
        while (first.equals(accessToken()) && System.currentTimeMillis() < until) {
            Thread.sleep(200);
        }
        assertFalse(first.equals(accessToken()), "the job refreshed the token");

        JSONObject ext = extInfo();
        // taskSwitch 0 unschedules the job and 1 schedules it again.
        ext.put("taskSwitch", 0);
        post("/plugin/hpartyCheck/modPluginExt", ext);
        assertFalse(quartzScheduleManager.checkJob(job));
        ext.put("taskSwitch", 1);
        post("/plugin/hpartyCheck/modPluginExt", ext);
        assertTrue(quartzScheduleManager.checkJob(job));
        // After the job is removed by hand, calling setServletContext(null) on the start-up
        // listener schedules it again.
        quartzScheduleManager.removeJob(job);
        initScheduleTaskListener.setServletContext(null);
        assertTrue(quartzScheduleManager.checkJob(job), "added at start");

        pluginHost.callHandler("hpartyCheck", "plugin", "handleDelete", "{\"pluginId\":" + pluginId + "}", null);
        assertFalse(quartzScheduleManager.checkJob(job));
    }

    @Test
    void bindingFormModifyRefreshExportDelete() throws Exception {
        addPlugin("0 0 3 * * ?", 1);
        bind();
        long tokenId = tokenId();
        // The binding form answers a url and a jsonMap. Posting that jsonMap plus the deploy id
        // back to the url ends the flow and keeps the same token row.
        JSONObject form = (JSONObject) JSON.toJSON(pluginHost.callHandler("hpartyCheck", "ability", "handleGetAbilityPlugin",
                "{\"abilityPluginDeployId\":" + deployId + "}", null).getData());
        assertEquals("client-1", form.getJSONObject("jsonMap").getString("clientId"));
        Map<String, Object> modify = new HashMap<>(form.getJSONObject("jsonMap"));
        modify.put("abilityPluginDeployId", deployId);
        JSONObject modified = post(form.getString("url"), modify);
        assertEquals("end", modified.getJSONObject("data").getString("nextStep"), modified.toJSONString());
        assertEquals(tokenId, tokenId());

        String before = accessToken();
        // Refreshing by plugin id answers a fixed completion text, and the stored token changes.
        assertEquals("刷新完成", pluginHost.callHandler("hpartyCheck", "ability", "handleTokenRefresh", "{\"pluginIds\":[" + pluginId + "]}", null).getData());
        assertFalse(before.equals(accessToken()));

        RspBO<List<ExportBO>> export = pluginHost.callHandler("hpartyCheck", "export", "handleGetAbilityPlugin", "{\"abilityPluginDeployIds\":[" + deployId + "]}", null);
        // The export holds two sheets in this order; the first cell of the token sheet's first row
        // is the token id.
        assertEquals(List.of("ability_plugin_hparty_check", "hparty_check_token"), List.of(export.getData().get(0).getSheet().getSheetName(), export.getData().get(1).getSheet().getSheetName()));
        assertEquals(Long.valueOf(tokenId), export.getData().get(1).getRows().get(0).get(0));

        // Unbinding with the bare deploy id removes the refresh job and the token rows.
        pluginHost.callHandler("hpartyCheck", "ability", "handleDelete", String.valueOf(deployId), null);
        assertFalse(quartzScheduleManager.checkJob("hpartyCheck-" + tokenId));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM hparty_check_token WHERE plugin_id = ?", Integer.class, pluginId));
    }

    @Test
    void syncForGatewaysLeavesTheAdminTables() throws Exception {
        addPlugin("0 0 3 * * ?", 0);
        bind();
        post("/plugin/hpartyCheck/execute", extInfo());
        // The %s slot takes the second level; primaryId selects this plugin. The sync calls pass a
        // null login.
        String sync = "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"%s\",\"primaryId\":" + pluginId + "}";
        // An increment sync at level pluginExt returns the token rows, and a full sync at level
        // plugin returns at least two append rows; an unknown second level answers code "1".
        JSONObject tokens = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/hpartyCheck/syncIncrementData", null, JSON.parse(String.format(sync, "pluginExt"))).getBody());
        assertEquals(accessToken(), tokens.getJSONObject("data").getJSONArray("hparty_check_token").getJSONObject(0).getString("accessToken"));
        JSONObject appends = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/hpartyCheck/syncAllData", null, JSON.parse(String.format(sync, "plugin"))).getBody());
        assertTrue(appends.getJSONObject("data").getJSONArray("hparty_check_append").size() >= 2);
        assertEquals("1", JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/hpartyCheck/syncAllData", null, JSON.parse(String.format(sync, "other"))).getBody()).getString("code"));

        // The gateway-side pulls write the token and the two appends into the gateway schema, and
        // the admin tables keep their one token row and two append rows.
        pluginHost.syncPlugin("hpartyCheckPluginSyncData", "all", String.format(sync, "pluginExt"));
        pluginHost.syncPlugin("hpartyCheckPluginSyncData", "increment", String.format(sync, "plugin"));
        assertEquals(accessToken(), jdbcTemplate.queryForObject("SELECT access_token FROM quanovio_gateway.hparty_check_token WHERE plugin_id = ?", String.class, pluginId));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM quanovio_gateway.hparty_check_append WHERE plugin_id = ?", Integer.class, pluginId));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM hparty_check_token WHERE plugin_id = ?", Integer.class, pluginId));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM hparty_check_append WHERE plugin_id = ?", Integer.class, pluginId));
    }

    @Test
    void gatewayPluginAndRefreshNotice() throws Exception {
        // Without a cached token record for the region, running the gateway plugin throws.
        assertThrows(AbilityException.class, () -> pluginHost.runPlugin("hpartyCheck", request(region)));
        cacheClient.set(key, "{\"clientId\":\"client-1\",\"accName\":\"user-1\",\"token\":\"T1\",\"callProtocol\":\"JSON\",\"appends\":\"appkey,token,type,username,other\"}", 600);
        JSONObject body = JSON.parseObject((String) pluginHost.runPlugin("hpartyCheck", request(region)).get("body"));
        // For the JSON protocol the listed appends fill the body: appkey from clientId, token from
        // the cached token, and type copied from the request body, while "a" is kept.
        assertEquals(List.of("client-1", "T1", "t1", 1), List.of(body.get("appkey"), body.get("token"), body.get("type"), body.get("a")));

        String dayao = "atp-hpartyCheck-1-dayao" + region;
        // In the "dayao" region, with the FORM protocol and a "Bearer" token, the token goes into
        // the Authorization entry of selfDefMap with isAddToken true, and stays out of the form
        // body.
        cacheClient.set(dayao, "{\"clientId\":\"client-1\",\"token\":\"Bearer T2\",\"callProtocol\":\"FORM\",\"appends\":\"token\"}", 600);
        Map<String, Object> form = pluginHost.runPlugin("hpartyCheck", request("dayao" + region));
        cacheClient.delete(dayao);
        assertEquals("Bearer T2", ((Map<?, ?>) form.get("selfDefMap")).get("Authorization"));
        assertEquals(Boolean.TRUE, form.get("isAddToken"));
        assertFalse(((String) form.get("body")).contains("token="));

        // An appends value with an empty entry, ",token", makes the run throw.
        cacheClient.set(key, "{\"token\":\"T1\",\"appends\":\",token\"}", 600);
        assertThrows(AbilityException.class, () -> pluginHost.runPlugin("hpartyCheck", request(region)));

        jdbcTemplate.update("INSERT INTO quanovio_gateway.hparty_check_token VALUES (?, ?, 'client-1', 'old', 'JSON')", pluginId, region);
        // The notice key is built from this node's ip, port and cluster id. The message passed to
        // redisCoreNodeDeal carries only that key, and the handler reads the notice from the
        // cache.
        String push = "atp-push-" + nodeInfoConfig.getNodeIp() + ":" + nodeInfoConfig.getPort() + "-" + nodeInfoConfig.getClusterId();
        String data = JSON.toJSONString(Map.of("pluginId", pluginId, "regionCode", region, "clientId", "client-1", "accessToken", "fresh", "callProtocol", "JSON"));
        cacheClient.set(push, JSON.toJSONString(Map.of("code", "PLUGIN", "pluginDataRspBO",
                Map.of("clusterIds", List.of(nodeInfoConfig.getClusterId()), "pluginType", "hpartyCheck", "opr", "refresh", "data", data))));
        pubSubRedisClient.redisCoreNodeDeal(new DefaultMessage("atp-push".getBytes(), push.getBytes()));
        // The refresh notice overwrites the gateway token row, replacing "old" with "fresh", and
        // the cached notice is marked PROCESSED.
        assertEquals("fresh", jdbcTemplate.queryForObject("SELECT access_token FROM quanovio_gateway.hparty_check_token WHERE plugin_id = ?", String.class, pluginId));
        assertEquals("PROCESSED", JSON.parseObject((String) cacheClient.get(push)).getString("code"));
        jdbcTemplate.update("DELETE FROM quanovio_gateway.hparty_check_token WHERE plugin_id = ?", pluginId);
    }

    @Test
    void rulesFieldsCronChecksAndExpiryStatus() throws Exception {
        // A cron that cannot be parsed is refused when the plugin is added, with a fixed message.
        ZTBusinessException error = assertThrows(ZTBusinessException.class, () -> addPlugin("every minute", 0));
        assertEquals("定时任务表达式不合法！", error.getMessage());
        addPlugin("0 0 3 * * ?", 0);
        PluginHpartyCheckReqBO req = extInfo().toJavaObject(PluginHpartyCheckReqBO.class);
        req.setClientId("");
        // The controller is called directly here, so a rule breach surfaces as a thrown
        // ZTBusinessException. A missing record id is the exception: it comes back as a response
        // message instead.
        assertEquals("未指定客户端ID", assertThrows(ZTBusinessException.class, () -> controller.modPluginExt(req)).getMessage());
        req.setClientId("client-1");
        req.setRefreshInterval(null);
        assertEquals("未指定定时刷新表达式", assertThrows(ZTBusinessException.class, () -> controller.execute(req)).getMessage());
        req.setPluginHpartyCheckId(null);
        assertEquals("未指定需要修改的记录", controller.modPluginExt(req).getMessage());

        bind();
        post("/plugin/hpartyCheck/execute", extInfo());
        // A token issued with expires_in 7200 seconds counts as "expiring". Moving the expiry into
        // the past gives "expired", and 30 days ahead gives "valid".
        assertEquals("expiring", stats().getString("tokenExpireStatus"));
        assertEquals(1, stats().getIntValue("accountCount"));
        jdbcTemplate.update("UPDATE hparty_check_token SET expires_in = NOW() - INTERVAL 1 MINUTE WHERE plugin_id = ?", pluginId);
        assertEquals("expired", stats().getString("tokenExpireStatus"));
        jdbcTemplate.update("UPDATE hparty_check_token SET expires_in = NOW() + INTERVAL 30 DAY WHERE plugin_id = ?", pluginId);
        assertEquals("valid", stats().getString("tokenExpireStatus"));
    }

    @Test
    void modifyJobWithUnparsableCronKeepsTheJob() {
        String job = "hpartyCheck-modifyKeeps";
        quartzScheduleManager.addJob(job, TokenRefreshTask.class, "0 0 3 * * ?", null);
        try {
            // modifyJob with an unparsable cron throws and leaves the existing job scheduled;
            // finally removes the job whatever the outcome.
            assertThrows(RuntimeException.class, () -> quartzScheduleManager.modifyJob(job, TokenRefreshTask.class, "every minute", null));
            assertTrue(quartzScheduleManager.checkJob(job));
        } finally {
            quartzScheduleManager.removeJob(job);
        }
    }

    @Test
    void rulesAppendsSplitInTheCurlText() throws Exception {
        // Appends with "=" or ":" are split into a key and a value in the payload, and a plain
        // "token" gets an empty value.
        addPlugin("0 0 3 * * ?", 0, List.of("token", "x=1", "y:2"));
        bind();
        String curl = post("/plugin/hpartyCheck/queryCurl", Map.of("pluginId", pluginId)).getString("data");
        // The offset 12 is the length of "--data-raw '", and length() - 1 drops the closing quote,
        // leaving the JSON payload.
        JSONObject payload = JSON.parseObject(curl.substring(curl.indexOf("--data-raw '") + 12, curl.length() - 1));
        assertEquals(List.of("", "1", "2", "access_token"), List.of(payload.get("token"), payload.get("x"), payload.get("y"), payload.get("grant_type")));
        // A plugin id that does not exist (the negated id) answers a "not found" message instead
        // of a curl text.
        assertEquals("未查询到插件扩展信息", post("/plugin/hpartyCheck/queryCurl", Map.of("pluginId", -pluginId)).getString("message"));
    }

    private String request(String regionCode) {
        // Minimal gateway request for this plugin in the given region, with a body carrying type
        // "t1" and a 1.
        return "{\"ability\":{\"abilityId\":1},\"plugins\":[{\"pluginType\":\"hpartyCheck\",\"pluginId\":" + pluginId + ",\"abilityPluginId\":1}],"
                + "\"region\":{\"regionCode\":\"" + regionCode + "\"},\"clusterId\":1,\"body\":{\"type\":\"t1\",\"a\":1}}";
    }

    private void addPlugin(String cron, int taskSwitch) throws Exception {
        addPlugin(cron, taskSwitch, List.of("token", "appkey"));
    }

    /**
     * callProtocol 0 is the JSON protocol, and tokenPath points at the local token server. The add
     * must answer code "0".
     */
    private void addPlugin(String cron, int taskSwitch, List<String> appends) throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("pluginId", pluginId);
        config.put("appRegion", List.of(String.valueOf(appId), region));
        config.put("clientId", "client-1");
        config.put("clientSecret", "secret-1");
        config.put("userName", "user-1");
        config.put("userPassword", "pw-1");
        config.put("tokenPath", "http://127.0.0.1:" + tokenService.getAddress().getPort() + "/token");
        config.put("refreshInterval", cron);
        config.put("callProtocol", 0);
        config.put("taskSwitch", taskSwitch);
        config.put("appendContents", appends);
        assertEquals("0", pluginHost.callHandler("hpartyCheck", "plugin", "handleAdd", JSON.toJSONString(config), null).getCode());
    }

    /**
     * Binds the seeded deploy to the plugin, which creates the binding row that tokenId reads.
     */
    private void bind() throws Exception {
        assertEquals(Boolean.TRUE, pluginHost.callHandler("hpartyCheck", "ability", "handleAdd",
                "{\"abilityPluginDeployId\":" + deployId + ",\"pluginId\":" + pluginId + "}", null).getData());
    }

    private long tokenId() {
        // queryForObject throws unless exactly one row matches.
        return jdbcTemplate.queryForObject("SELECT hparty_check_token_id FROM ability_plugin_hparty_check WHERE ability_plugin_deploy_id = ?", Long.class, deployId);
    }

    private String accessToken() {
        return jdbcTemplate.queryForObject("SELECT access_token FROM hparty_check_token WHERE plugin_id = ?", String.class, pluginId);
    }

    private JSONObject extInfo() {
        return post("/plugin/hpartyCheck/pluginExtInfo", Map.of("pluginId", pluginId)).getJSONObject("data");
    }

    private JSONObject stats() throws Exception {
        // JSON.toJSON turns the returned data object into a JSONObject so fields can be read by
        // name.
        return (JSONObject) JSON.toJSON(pluginHost.callHandler("hpartyCheck", "plugin", "handleGetPluginStats", "{\"pluginId\":" + pluginId + "}", null).getData());
    }

    /**
     * Splits on "&", then on the first "=", and URL-decodes both sides; a pair without "=" maps to
     * "". For example "a=1&b" gives a to "1" and b to "".
     */
    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private JSONObject post(String path, Object body) {
        // Every controller call goes through SecurityJobsTest.call with this test's login, and the
        // body text is parsed as JSON.
        return JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, path, login, body).getBody());
    }
}
