/*
 * Exercises the g3PlusHPC plugin through PluginHost handlers, its HTTP endpoints and the portal
 * database: plugin configs, token refresh from a local HTTP token service, binding to a deployment
 * with a scheduled job, export, sync, and how the gateway rewrites requests and answers. Before
 * each test, fresh plugin and deploy rows are inserted and the demo user signs in. After each
 * test, the plugin is deleted through its own handler before its rows are dropped. Issued tokens
 * carry a running counter, so a test can see that a refresh stored a new one.
 */
package com.quanovio.plugin.g3plus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.service.CallG3PlusService;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The g3PlusHPC plugin's configuration, token refresh (now and on its cron) against a token service on
 * localhost, binding, export and sync (017), and its gateway plugin (006).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class G3PlusPluginTest {

    /**
     * Cache key where the plugin keeps the token, secret, protocol and appends; the gateway tests
     * set it directly, and the refresh tests read it back.
     */
    private static final String KEY = "atp-g3PlusHPC-1-R001-token";

    private static HttpServer tokenService;

    /**
     * Counts tokens issued, so they are distinct: g3-1, g3-2 and so on.
     */
    private static final AtomicInteger HITS = new AtomicInteger();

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

    /**
     * JUnit makes a new instance for each test, so each test gets its own id, offset from
     * 3,000,000,000 by nanoTime modulo 10^9.
     */
    private final long pluginId = 3_000_000_000L + System.nanoTime() % 1_000_000_000L;

    /**
     * The deploy id is derived from the plugin id, so the two change together.
     */
    private final long deployId = pluginId + 1;

    private final long appId = 1; // the portal seed's app001, of the demo user's tenant

    private String login;

    @BeforeAll
    static void startTokenService() throws Exception {
        // Port 0 lets the system pick a free port, which addPlugin reads back to build tokenPath.
        tokenService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenService.createContext("/token", exchange -> {
            JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An authPassword of "wrong" gets an error body; any other gets code 200, expiresIn
            // 7200 and the next numbered token.
            String body = "wrong".equals(req.getString("authPassword")) ? "{\"code\":401,\"message\":\"refused\"}"
                    : "{\"code\":200,\"message\":\"ok\",\"expiresIn\":7200,\"accessToken\":\"g3-" + HITS.incrementAndGet() + "\"}";
            // A length of 0 makes the response chunked, so the body can be written after the
            // headers.
            exchange.sendResponseHeaders(200, 0);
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
        // Positional inserts follow the tables' column order; the plugin row has type g3PlusHPC
        // and region R001.
        jdbcTemplate.update("INSERT INTO portal_plugin VALUES (?, 'g3-test', 'g3PlusHPC', 'g3PlusHPC', 0, 'R001')", pluginId);
        jdbcTemplate.update("INSERT INTO portal_ability_plugin_deploy VALUES (?, 1, ?, 1, 1, 'R001')", deployId, pluginId);
        // Sets a user id for the handler calls this thread makes outside any HTTP request.
        UserHolder.setUserId("3001");
        login = SecurityJobsTest.loginDemo(rest);
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Deleting through the handler first lets the plugin remove what it made, such as its
        // scheduled jobs, before the portal rows are dropped.
        pluginHost.callHandler("g3PlusHPC", "plugin", "handleDelete", "{\"pluginId\":" + pluginId + "}", null);
        jdbcTemplate.update("DELETE FROM ability_plugin_g3plus_hparty_check WHERE ability_plugin_deploy_id = ?", deployId);
        jdbcTemplate.update("DELETE FROM portal_ability_plugin_deploy WHERE ability_plugin_deploy_id = ?", deployId);
        jdbcTemplate.update("DELETE FROM portal_plugin WHERE plugin_id = ?", pluginId);
    }

    @Test
    void pluginConfigScreensAndRefreshNow() throws Exception {
        // handleGetInfo takes no input and reports the plugin type.
        assertEquals("g3PlusHPC", ((JSONObject) pluginHost.callHandler("g3PlusHPC", "plugin", "handleGetInfo", null, null).getData()).getString("pluginType"));
        // A daily 03:00 cron, which cannot fire while the test runs.
        addPlugin("0 0 3 * * ?", 0);
        JSONObject ext = post("/plugin/g3PlusHPC/pluginExtInfo", Map.of("pluginId", pluginId)).getJSONObject("data");
        assertEquals(List.of(String.valueOf(appId), "R001"), ext.getJSONArray("appRegion").toJavaList(String.class));
        assertEquals(List.of("token", "type"), ext.getJSONArray("appendContents").toJavaList(String.class));
        // One call protocol and three append options are offered.
        assertEquals(1, post("/plugin/g3PlusHPC/allCallProtocol", Map.of()).getJSONArray("data").size());
        assertEquals(3, post("/plugin/g3PlusHPC/allAppend", Map.of()).getJSONArray("data").size());

        // no token row yet
        assertEquals("0", post("/plugin/g3PlusHPC/modPluginExt", ext).getString("code"));
        // execute calls the token service at once, and the token is stored both in the table and
        // in the cache.
        assertEquals(Boolean.TRUE, post("/plugin/g3PlusHPC/execute", ext).getBoolean("data"));
        String token = jdbcTemplate.queryForObject("SELECT access_token FROM g3plus_hparty_check_token WHERE plugin_id = ?", String.class, pluginId);
        assertTrue(token.startsWith("g3-"));
        assertEquals(token, JSON.parseObject((String) cacheClient.get(KEY)).getString("token"));
        // appends is the appendContents list joined with commas.
        assertEquals("token,type", JSON.parseObject((String) cacheClient.get(KEY)).getString("appends"));

        ext.put("userName", "user-2");
        assertEquals("0", post("/plugin/g3PlusHPC/modPluginExt", ext).getString("code"));
        assertEquals("user-2", jdbcTemplate.queryForObject("SELECT user_name FROM g3plus_hparty_check_token WHERE plugin_id = ?", String.class, pluginId));
        // Without refreshInterval, the modify call answers code 1.
        ext.remove("refreshInterval");
        assertEquals("1", post("/plugin/g3PlusHPC/modPluginExt", ext).getString("code"));

        // A fresh 7200-second token counts as expiring; moving expires_in one minute into the past
        // gives expired, and 30 days ahead gives valid.
        assertEquals("expiring", stats().getString("tokenExpireStatus"));
        assertEquals(1, stats().getIntValue("accountCount"));
        jdbcTemplate.update("UPDATE g3plus_hparty_check_token SET expires_in = NOW() - INTERVAL 1 MINUTE WHERE plugin_id = ?", pluginId);
        assertEquals("expired", stats().getString("tokenExpireStatus"));
        jdbcTemplate.update("UPDATE g3plus_hparty_check_token SET expires_in = NOW() + INTERVAL 30 DAY WHERE plugin_id = ?", pluginId);
        assertEquals("valid", stats().getString("tokenExpireStatus"));
    }

    @Test
    void invalidCronAndRefusedTokenCall() throws Exception {
        // The cron is checked before anything is stored, and "every minute" is not a cron
        // expression.
        ZTBusinessException error = assertThrows(ZTBusinessException.class, () -> addPlugin("every minute", 0));
        assertEquals("定时任务表达式不合法！", error.getMessage());
        addPlugin("0 0 3 * * ?", 0);
        JSONObject ext = post("/plugin/g3PlusHPC/pluginExtInfo", Map.of("pluginId", pluginId)).getJSONObject("data");
        ext.put("clientSecret", "wrong");
        // The token service refuses this call, so no token is stored; COUNT of a column counts
        // only non-null values.
        post("/plugin/g3PlusHPC/execute", ext);
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(access_token) FROM g3plus_hparty_check_token WHERE plugin_id = ?", Integer.class, pluginId));
    }

    @Test
    void bindingRefreshesOnItsCronAndDeleteStopsTheJob() throws Exception {
        // An every-second cron, so the job created by the binding below runs well within the
        // ten-second wait.
        addPlugin("* * * * * ?", 1);
        bind();
        long tokenId = tokenId();
        // Job names are the plugin type followed by the token row id.
        assertTrue(quartzScheduleManager.checkJob("g3PlusHPC-" + tokenId));
        String first = accessToken();
        long until = System.currentTimeMillis() + 10_000;
        // Polls every 200 ms for up to 10 s until the job has stored a different token.
        while (first.equals(accessToken()) && System.currentTimeMillis() < until) {
            Thread.sleep(200);
        }
        assertFalse(first.equals(accessToken()), "the job refreshed the token");
        assertEquals(accessToken(), JSON.parseObject((String) cacheClient.get(KEY)).getString("token"));

        // Deleting the binding stops its job and removes the plugin's token rows.
        pluginHost.callHandler("g3PlusHPC", "ability", "handleDelete", String.valueOf(deployId), null);
        assertFalse(quartzScheduleManager.checkJob("g3PlusHPC-" + tokenId));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM g3plus_hparty_check_token WHERE plugin_id = ?", Integer.class, pluginId));
    }

    @Test
    void bindingFormModifyExportSyncAndPluginDelete() throws Exception {
        addPlugin("0 0 3 * * ?", 0);
        bind();
        // Modifying the binding replaces the token row, so the old id is kept for comparison.
        long oldTokenId = tokenId();
        JSONObject form = (JSONObject) JSON.toJSON(pluginHost.callHandler("g3PlusHPC", "ability", "handleGetAbilityPlugin",
                "{\"abilityPluginDeployId\":" + deployId + "}", null).getData());
        assertEquals("client-1", form.getJSONObject("jsonMap").getString("clientId"));
        Map<String, Object> modify = new HashMap<>(form.getJSONObject("jsonMap"));
        modify.put("abilityPluginDeployId", deployId);
        modify.put("userName", "user-3");
        // The form is posted to the url it names itself.
        JSONObject modified = post(form.getString("url"), modify);
        assertEquals("end", modified.getJSONObject("data").getString("nextStep"), modified.toJSONString());
        long newTokenId = tokenId();
        assertTrue(newTokenId != oldTokenId);
        assertTrue(quartzScheduleManager.checkJob("g3PlusHPC-" + newTokenId));

        RspBO<List<ExportBO>> export = pluginHost.callHandler("g3PlusHPC", "export", "handleGetAbilityPlugin", "{\"abilityPluginDeployIds\":[" + deployId + "]}", null);
        // Export returns two entries, and the second one's first cell is the new token id.
        assertEquals(2, export.getData().size());
        assertEquals(Long.valueOf(newTokenId), export.getData().get(1).getRows().get(0).get(0));

        // One template serves both sync calls: secondLevel pluginExt returns token rows, and
        // plugin returns append rows.
        String sync = "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"%s\",\"primaryId\":" + pluginId + "}";
        JSONObject tokens = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/g3PlusHPC/syncIncrementData", null, JSON.parse(String.format(sync, "pluginExt"))).getBody());
        assertEquals("client-1", tokens.getJSONObject("data").getJSONArray("g3plus_hparty_check_token").getJSONObject(0).getString("clientId"));
        JSONObject appends = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/g3PlusHPC/syncAllData", null, JSON.parse(String.format(sync, "plugin"))).getBody());
        // At least two append rows are expected, matching the token and type configured in
        // addPlugin.
        assertTrue(appends.getJSONObject("data").getJSONArray("g3plus_hparty_check_append").size() >= 2);

        // Deleting the plugin also stops the job left by the modified binding.
        pluginHost.callHandler("g3PlusHPC", "plugin", "handleDelete", "{\"pluginId\":" + pluginId + "}", null);
        assertFalse(quartzScheduleManager.checkJob("g3PlusHPC-" + newTokenId));
    }

    @Test
    void gatewayAddsTheStoredTokenAndDecryptsTheAnswer() {
        // Seeds the cache the way execute would, so the gateway makes no token call.
        cacheClient.set(KEY, "{\"clientSecret\":\"k1\",\"token\":\"T1\",\"callProtocol\":\"JSON\",\"appends\":\"token,type\"}");
        // The upstream answer carries a Base64 message and content encrypted with k1, both of
        // which the plugin must decode.
        String response = "{\"returnCode\":\"0\",\"message\":\"" + Base64.getEncoder().encodeToString("成功".getBytes(StandardCharsets.UTF_8))
                + "\",\"content\":\"" + CallG3PlusService.encryption("k1", "{\"x\":1}") + "\"}";
        Map<String, Object> json = pluginHost.runPlugin("g3PlusHPC", request("\"response\":" + JSON.toJSONString(response)));
        // With the JSON protocol the token goes into a Bearer header and into the body, and the
        // body content is encrypted with the client secret.
        assertEquals("Bearer T1", ((Map<?, ?>) json.get("headers")).get("Authorization"));
        JSONObject body = JSON.parseObject((String) json.get("body"));
        assertEquals("T1", body.getString("token"));
        assertEquals("hello", CallG3PlusService.decrypt("k1", body.getString("content")));
        assertEquals(Boolean.TRUE, json.get("isAddToken"));
        // The answer is rewritten with its message decoded and its content decrypted back into
        // JSON.
        JSONObject answer = JSON.parseObject((String) json.get("response"));
        assertEquals("成功", answer.getString("message"));
        assertEquals(1, answer.getJSONObject("content").getIntValue("x"));

        // With the FORM protocol the token becomes a form field, and the content type is set in
        // selfDefMap.
        cacheClient.set(KEY, "{\"clientSecret\":\"k1\",\"token\":\"T2\",\"callProtocol\":\"FORM\",\"appends\":\"token\"}");
        Map<String, Object> form = pluginHost.runPlugin("g3PlusHPC", request("\"x\":0"));
        assertTrue(((String) form.get("body")).contains("token=T2"), (String) form.get("body"));
        assertEquals("application/x-www-form-urlencoded", ((Map<?, ?>) form.get("selfDefMap")).get("Content-Type"));
    }

    @Test
    void gatewayFormBodyIsEncodedAndAnswerMarkedForAnyTypeCase() {
        cacheClient.set(KEY, "{\"clientSecret\":\"k1\",\"token\":\"T3\",\"callProtocol\":\"FORM\",\"appends\":\"token\"}");
        // pluginType is given in upper case here, and the plugin must still match it.
        Map<String, Object> form = pluginHost.runPlugin("g3PlusHPC", "{\"ability\":{\"abilityId\":1},\"plugins\":[{\"pluginType\":\"G3PLUSHPC\",\"pluginId\":10}],"
                + "\"region\":{\"regionCode\":\"R001\"},\"clusterId\":1,\"body\":{\"q\":\"tom & jerry\"}}");
        // The form body is URL-encoded: spaces become + and & becomes %26.
        assertTrue(((String) form.get("body")).contains("q=tom+%26+jerry"), (String) form.get("body"));
        // The header map must have no key spelled exactly Content-type.
        assertFalse(((Map<?, ?>) form.get("selfDefMap")).containsKey("Content-type"));
        assertTrue(JSON.toJSONString(form.get("plugins")).contains("\"dealJudgeRsp\":true"));
    }

    /**
     * A gateway request for one g3PlusHPC plugin in region R001; extra appends fields such as a
     * canned response.
     */
    private String request(String extra) {
        return "{\"ability\":{\"abilityId\":1},\"plugins\":[{\"pluginType\":\"g3PlusHPC\",\"pluginId\":10,\"abilityPluginId\":10}],"
                + "\"region\":{\"regionCode\":\"R001\"},\"clusterId\":1,\"body\":{\"content\":\"hello\",\"a\":1}," + extra + "}";
    }

    /**
     * Registers a config that points tokenPath at the local token service; the cron and taskSwitch
     * vary by test.
     */
    private void addPlugin(String cron, int taskSwitch) throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("pluginId", pluginId);
        config.put("appRegion", List.of(String.valueOf(appId), "R001"));
        config.put("clientId", "client-1");
        config.put("clientSecret", "secret-1");
        config.put("userName", "user-1");
        config.put("userPassword", "pw-1");
        config.put("tokenPath", "http://127.0.0.1:" + tokenService.getAddress().getPort() + "/token");
        config.put("refreshInterval", cron);
        config.put("callProtocol", 0);
        config.put("taskSwitch", taskSwitch);
        config.put("appendContents", List.of("token", "type"));
        assertEquals("0", pluginHost.callHandler("g3PlusHPC", "plugin", "handleAdd", JSON.toJSONString(config), null).getCode());
    }

    /**
     * Binds the deployment to the plugin; tokenId then reads the token row id linked to it.
     */
    private void bind() throws Exception {
        assertEquals(Boolean.TRUE, pluginHost.callHandler("g3PlusHPC", "ability", "handleAdd",
                "{\"abilityPluginDeployId\":" + deployId + ",\"pluginId\":" + pluginId + "}", null).getData());
    }

    /**
     * Id of the token row linked to this deployment.
     */
    private long tokenId() {
        return jdbcTemplate.queryForObject("SELECT hparty_check_token_id FROM ability_plugin_g3plus_hparty_check WHERE ability_plugin_deploy_id = ?", Long.class, deployId);
    }

    private String accessToken() {
        return jdbcTemplate.queryForObject("SELECT access_token FROM g3plus_hparty_check_token WHERE plugin_id = ?", String.class, pluginId);
    }

    /**
     * JSON.toJSON turns the handler's stats object into a JSONObject so its fields can be read.
     */
    private JSONObject stats() throws Exception {
        return (JSONObject) JSON.toJSON(pluginHost.callHandler("g3PlusHPC", "plugin", "handleGetPluginStats", "{\"pluginId\":" + pluginId + "}", null).getData());
    }

    /**
     * POSTs the body as JSON with the demo user's token and parses the answer.
     */
    private JSONObject post(String path, Object body) {
        String answer = SecurityJobsTest.call(rest, HttpMethod.POST, path, login, body).getBody();
        return JSON.parseObject(answer);
    }
}
