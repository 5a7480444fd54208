/*
 * Tests the multiTokenHPC plugin end to end. Admin handlers are called through
 * PluginHost.callHandler, portal endpoints over HTTP with a demo login, and the gateway side
 * through runPlugin, syncPlugin and a Redis push notice. Each test is a new instance, so clientId
 * and org differ per test, and each starts from one plugin config created in setUp whose tokenPath
 * points at a local TokenEndpoint. setUp takes a named database lock before wiping the plugin's
 * tables, and tearDown releases it only after closing the endpoint, removing the Quartz job and
 * deleting the org's Redis key. Tokens are then checked in the account table, in Redis and in the
 * gateway's copy of that table.
 */
package com.quanovio.plugin.pluginjobs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.config.InitMultiSyncDataTaskListener;
import com.quanovio.plugin.config.InitScheduleMultiTaskListener;
import com.quanovio.plugin.config.MultiHpartyCheckPubSubRedisClient;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
import org.springframework.data.redis.connection.DefaultMessage;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Plugin multiTokenHPC: admin side (011) through the portal's handler calls and its endpoints, gateway side (026)
 * through the gateway's plugin run and data pull. Portal plugin 8 is multiTokenHPC, deployed as deploy id 8 in
 * cluster 1 (portal stand-in seed).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MultiTokenHpcPluginTest {

    /**
     * Serves as the plugin id, the ability-plugin deploy id and the gateway's abilityPluginId
     * alike, and is part of every Redis key built by redisKey.
     */
    private static final long PLUGIN = 8L;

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
    private InitScheduleMultiTaskListener scheduleListener;
    @Autowired
    private InitMultiSyncDataTaskListener syncListener;
    @Autowired
    private MultiHpartyCheckPubSubRedisClient pubSub;
    @Autowired
    private NodeInfoConfig nodeInfo;

    /**
     * The nanoTime suffix keeps job names, Redis keys and org rows of one test from colliding with
     * those of another.
     */
    private final String clientId = "mcid" + System.nanoTime();
    private final String org = "morg" + System.nanoTime();
    /**
     * Held from the start of setUp until the last step of tearDown.
     */
    private AutoCloseable lock;
    private TokenEndpoint endpoint;
    /**
     * Portal login token, used by post for every endpoint call.
     */
    private String login;

    @BeforeEach
    void setUp() throws Exception {
        // Taken before any row is deleted, so the wipe and the whole test run while the lock is
        // held.
        lock = TokenEndpoint.lock(dataSource, "multiTokenHPC-tests");
        // This table is wiped for every plugin, while the two tables below are cleared only for
        // PLUGIN.
        jdbc.update("DELETE FROM plugin_multi_hparty_check");
        jdbc.update("DELETE FROM multi_hparty_check_token WHERE plugin_id = ?", PLUGIN);
        jdbc.update("DELETE FROM atp_ability_plugin_multi_hparty_check WHERE ability_plugin_deploy_id = ?", PLUGIN);
        endpoint = new TokenEndpoint();
        // The handlers called below run as user 3001.
        UserHolder.setUserId("3001");
        // The cron expression names a single far-future year, so the job exists but does not fire
        // on its own; refresh triggers it by hand. appRegion is cluster id then region code, the
        // same two values that redisKey puts into the key. Code "0" is success.
        assertEquals("0", handler("plugin", "handleAdd", Map.of("pluginId", PLUGIN, "appRegion", List.of("1", "R001"),
                "clientId", clientId, "clientSecret", "sec", "tokenPath", endpoint.url(), "refreshInterval", "0 0 0 1 1 ? 2099",
                "callProtocol", 1, "taskSwitch", 1)).getCode());
        login = SecurityJobsTest.loginDemo(rest);
    }

    @AfterEach
    void tearDown() throws Exception {
        // The finally block releases the lock even when closing the endpoint or removing the job
        // throws.
        try {
            endpoint.close();
            quartz.removeJob("multiTokenHPC-" + clientId);
            redis.delete(redisKey(org));
        } finally {
            lock.close();
        }
    }

    /**
     * The input is sent as JSON text. A Long input is also given the type name java.lang.Long,
     * which is how handleDelete receives PLUGIN in refresh; maps and null pass no type.
     */
    private RspBO handler(String position, String method, Object input) throws Exception {
        return host.callHandler("multiTokenHPC", position, method, JSON.toJSONString(input), input instanceof Long ? "java.lang.Long" : null);
    }

    /**
     * The status check carries the response body as its failure message. Business errors still
     * come back as 200 with a code and message, as the duplicate add in accounts shows.
     */
    private JSONObject post(String path, Object body) {
        ResponseEntity<String> response = SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/multiTokenHPC/" + path, login, body);
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        return JSON.parseObject(response.getBody());
    }

    /**
     * queryForMap throws unless exactly one row matches, so each call also checks that the org has
     * a single account.
     */
    private Map<String, Object> account(String orgId) {
        return jdbc.queryForMap("SELECT * FROM multi_hparty_check_token WHERE plugin_id = ? AND org_id = ?", PLUGIN, orgId);
    }

    /**
     * Cluster 1, the plugin id, the org and region R001; for org "1000" this gives
     * atp-multiTokenHPC-1-8-1000-R001.
     */
    private static String redisKey(String orgId) {
        return "atp-multiTokenHPC-1-" + PLUGIN + "-" + orgId + "-R001";
    }

    /**
     * A "put" creates the org's account and fetches its first token right away; accounts reads
     * tk-1 straight after it.
     */
    private void put(String orgId, String user) {
        assertTrue(post("modifycompanymsg", Map.of("orgId", orgId, "type", "put", "username", user, "password", "pw",
                "companyName", "Co")).getBooleanValue("success"));
    }

    /**
     * Wraps the body in a gateway request that names one multiTokenHPC plugin in region R001 of
     * cluster 1. The returned map carries the rewritten "body" and the isAddToken flag.
     */
    private Map<String, Object> gatewayRun(Map<String, Object> body) {
        return host.runPlugin("multiTokenHPC", JSON.toJSONString(Map.of("plugins", List.of(Map.of("pluginType", "multiTokenHPC",
                "pluginId", PLUGIN, "abilityPluginId", PLUGIN)), "region", Map.of("regionCode", "R001"), "clusterId", 1, "body", body)));
    }

    @Test
    void pluginConfig() throws Exception {
        // handleGetInfo takes no input, so null is sent and no type name.
        assertNotNull(((Map<?, ?>) handler("plugin", "handleGetInfo", null).getData()).get("fields"));
        assertEquals("multiTokenHPC-plugin", post("pluginInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data").getString("pluginName"));
        JSONObject ext = post("pluginExtInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data");
        assertEquals(clientId, ext.getString("clientId"));
        assertEquals("R001", ext.getJSONArray("appRegion").getString(1));

        // The update is keyed by pluginHpartyCheckId from the ext info; only the secret changes,
        // and the next line reads it back from the table.
        assertEquals("0", post("modPluginExt", Map.of("pluginHpartyCheckId", ext.getLong("pluginHpartyCheckId"), "appRegion",
                List.of("1", "R001"), "clientId", clientId, "clientSecret", "sec2", "tokenPath", endpoint.url(), "refreshInterval",
                "0 0 0 1 1 ? 2099", "taskSwitch", 1, "callProtocol", 1)).getString("code"));
        assertEquals("sec2", jdbc.queryForObject("SELECT client_secret FROM plugin_multi_hparty_check WHERE plugin_id = ?", String.class, PLUGIN));

        // An account whose token expires three days out; the stats below count it and report the
        // plugin as "expiring".
        jdbc.update("INSERT INTO multi_hparty_check_token (plugin_id, org_id, user_name, expires_in) VALUES (?, ?, 'u', NOW() + INTERVAL 3 DAY)", PLUGIN, org);
        assertEquals(1, post("pluginExtInfoList", Map.of("pluginId", PLUGIN, "pageNo", 1, "pageSize", 10)).getJSONObject("data").getIntValue("total"));
        Map<?, ?> stats = (Map<?, ?>) handler("plugin", "handleGetPluginStats", Map.of("pluginId", PLUGIN)).getData();
        assertEquals(1, stats.get("accountCount"));
        assertEquals("expiring", stats.get("tokenExpireStatus"));

        // A map input, so no type name is passed, unlike the Long used for the ability delete in
        // refresh.
        handler("plugin", "handleDelete", Map.of("pluginId", PLUGIN));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_multi_hparty_check WHERE plugin_id = ?", Integer.class, PLUGIN));
    }

    @Test
    void accounts() {
        // A mutable copy, because Map.of is immutable and the id and username are replaced further
        // down.
        Map<String, Object> acc = new HashMap<>(Map.of("pluginId", PLUGIN, "clientId", clientId, "clientSecret", "sec", "tokenPath", endpoint.url(),
                "companyName", "Co", "orgId", org, "username", "alice", "password", "pw"));
        assertEquals("0", post("addTokenExt", acc).getString("code"));
        assertEquals("alice", account(org).get("user_name"));
        // The second identical add returns a message instead of a second row; account(org) below
        // would throw if two rows existed.
        assertEquals("已存在", post("addTokenExt", acc).getString("message"));

        // Read as Number because the driver may return the id as Integer or Long.
        long id = ((Number) account(org).get("hparty_check_token_id")).longValue();
        acc.put("hpartyCheckTokenId", id);
        acc.put("username", "bob");
        post("modTokenExt", acc);
        assertEquals("bob", account(org).get("user_name"));
        // checkOut sets is_running to 0 and checkIn sets it back to 1.
        post("checkOut", Map.of("hpartyCheckTokenIds", List.of(id)));
        assertEquals(0, account(org).get("is_running"));
        post("checkIn", Map.of("hpartyCheckTokenIds", List.of(id)));
        assertEquals(1, account(org).get("is_running"));
        post("delTokenExt", Map.of("hpartyCheckTokenId", id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM multi_hparty_check_token WHERE hparty_check_token_id = ?", Integer.class, id));

        put(org, "carol");
        assertEquals("tk-1", account(org).get("access_token"));
        assertTrue(post("modifycompanymsg", Map.of("orgId", org, "type", "modify", "username", "dave", "password", "pw",
                "companyName", "Co")).getBooleanValue("success"));
        assertEquals("dave", account(org).get("user_name"));
        // A "delete" keeps the row and sets is_running to 3, so account(org) still finds it.
        post("modifycompanymsg", Map.of("orgId", org, "type", "delete"));
        assertEquals(3, account(org).get("is_running"));
    }

    @Test
    void refresh() throws Exception {
        // Binds deploy id 8 to the plugin; the end of the test checks that handleDelete removes
        // this row again.
        handler("ability", "handleAdd", Map.of("abilityPluginDeployId", PLUGIN, "pluginId", PLUGIN));
        put(org, "erin");
        long id = ((Number) account(org).get("hparty_check_token_id")).longValue();
        // Each later step swaps the token in this reply, so every assertion shows which refresh
        // path wrote the row or the Redis value.
        endpoint.answer = "{\"success\":true,\"result\":{\"access_token\":\"tk-2\",\"expires_in\":60}}";
        post("execute", Map.of("hpartyCheckTokenId", id));
        assertEquals("tk-2", account(org).get("access_token"));
        assertNull(account(org).get("client_id"), "the account keeps only its own values");
        // The Redis value is JSON whose "token" field carries the new access token.
        assertEquals("tk-2", JSON.parseObject(redis.opsForValue().get(redisKey(org))).getString("token"));
        endpoint.answer = endpoint.answer.replace("tk-2", "tk-3");
        post("executeAll", Map.of("pluginId", PLUGIN));
        assertEquals("tk-3", account(org).get("access_token"));
        endpoint.answer = endpoint.answer.replace("tk-3", "tk-4");
        // handleTokenRefresh refreshes the listed plugins for one org and returns a fixed message
        // as its data.
        assertEquals("刷新完成", handler("ability", "handleTokenRefresh", Map.of("pluginIds", List.of(PLUGIN), "orgId", org)).getData());
        assertEquals("tk-4", JSON.parseObject(redis.opsForValue().get(redisKey(org))).getString("token"));

        String job = "multiTokenHPC-" + clientId;
        post("stop", Map.of("pluginId", PLUGIN));
        assertFalse(quartz.checkJob(job));
        post("start", Map.of("pluginId", PLUGIN));
        assertTrue(quartz.checkJob(job));
        quartz.removeJob(job);
        // Each startup listener recreates the missing job from the stored config; the job is
        // removed before each call so that the check after it shows that this listener created it.
        scheduleListener.setServletContext(null);
        assertTrue(quartz.checkJob(job));
        quartz.removeJob(job);
        syncListener.setServletContext(null);
        assertTrue(quartz.checkJob(job));
        endpoint.answer = endpoint.answer.replace("tk-4", "tk-job");
        // The job runs on a scheduler thread, so the loop polls the row up to 100 times at 100 ms,
        // about ten seconds, before the assertion.
        scheduler.triggerJob(JobKey.jobKey(job, "JOB_GROUP_DEFAULT"));
        for (int i = 0; i < 100 && !"tk-job".equals(account(org).get("access_token")); i++) {
            Thread.sleep(100);
        }
        assertEquals("tk-job", account(org).get("access_token"));

        handler("ability", "handleDelete", PLUGIN);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM atp_ability_plugin_multi_hparty_check WHERE ability_plugin_deploy_id = ?", Integer.class, PLUGIN));
    }

    @Test
    void gatewayPlugin() throws Exception {
        handler("ability", "handleAdd", Map.of("abilityPluginDeployId", PLUGIN, "pluginId", PLUGIN));
        put(org, "fay");
        // The extra field "a" travels with orgId. containsAll is used because the form may carry
        // more fields than the three checked.
        Map<String, Object> run = gatewayRun(Map.of("orgId", org, "a", 1));
        assertTrue(TokenEndpoint.form((String) run.get("body")).entrySet().containsAll(Map.of("token", "tk-1", "appkey", clientId, "orgId", org).entrySet()), String.valueOf(run));
        assertEquals(Boolean.TRUE, run.get("isAddToken"));

        // A full pluginExt sync copies the accounts into the gateway schema's own token table.
        host.syncPlugin("multiHpartyCheckPluginSyncData", "all", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\"}");
        assertEquals("tk-1", jdbc.queryForObject("SELECT access_token FROM quanovio_gateway.multi_hparty_check_token WHERE org_id = ?", String.class, org));

        // the refresh notice of an org the gateway's copy does not hold yet
        String push = "atp-push-" + nodeInfo.getNodeIp() + ":" + nodeInfo.getPort() + "-" + nodeInfo.getClusterId();
        // The org gets an "n" suffix, so the refresh has to add a row the gateway does not hold
        // yet; the final check reads that row.
        String data = JSON.toJSONString(Map.of("pluginId", PLUGIN, "regionCode", "R001", "userName", "u", "orgId", org + "n", "clientId", clientId, "accessToken", "tk-n"));
        redis.opsForValue().set(push, JSON.toJSONString(Map.of("code", "PLUGIN", "pluginDataRspBO", Map.of("clusterIds",
                List.of(nodeInfo.getClusterId()), "pluginType", "multiTokenHPC", "opr", "refresh", "data", data))));
        pubSub.redisCoreNodeDeal(new DefaultMessage("atp-push".getBytes(), push.getBytes()));
        assertEquals("tk-n", jdbc.queryForObject("SELECT access_token FROM quanovio_gateway.multi_hparty_check_token WHERE org_id = ?", String.class, org + "n"));
    }

    @Test
    void gatewayFallsBackToDefaultOrg() {
        // Org "1000" acts as the fallback account. With callProtocol "JSON" the gateway writes the
        // body as a JSON object instead of a form.
        String defaultKey = redisKey("1000");
        redis.opsForValue().set(defaultKey, "{\"token\":\"dflt\",\"clientId\":\"c0\",\"callProtocol\":\"JSON\"}");
        try {
            assertEquals("dflt", JSON.parseObject((String) gatewayRun(Map.of("orgId", org)).get("body")).getString("token"));
            // A body with no orgId falls back to org 1000 as well.
            assertEquals("dflt", JSON.parseObject((String) gatewayRun(Map.of("a", 1)).get("body")).getString("token"));
        } finally {
            redis.delete(defaultKey);
        }
        // Once the fallback key is gone, an org without its own key makes the run throw.
        assertThrows(AbilityException.class, () -> gatewayRun(Map.of("orgId", org)));
    }

    @Test
    void refreshSignsTheFormAndMarksFailures() throws Exception {
        put(org, "gus");
        // lastBody is the token request that put sent, in form encoding.
        Map<String, String> form = TokenEndpoint.form(endpoint.lastBody());
        String md5pw = DigestUtils.md5DigestAsHex("pw".getBytes(StandardCharsets.UTF_8));
        // The sign is the upper-case hex MD5 of secret, timestamp, client id, username, MD5
        // password, grant type and secret again, in that order. The password travels as its
        // lower-case MD5 hex.
        String sign = DigestUtils.md5DigestAsHex(("sec" + form.get("timestamp") + clientId + "gus" + md5pw + "access_token" + "sec")
                .getBytes(StandardCharsets.UTF_8)).toUpperCase();
        // The whole map is compared, so the form must hold these eight fields and nothing more.
        assertEquals(Map.of("client_id", clientId, "client_secret", "sec", "username", "gus", "password", md5pw,
                "grant_type", "access_token", "timestamp", form.get("timestamp"), "sign", sign), form);

        // call_protocol 0 with a JSON token_header switches the request to a JSON body with
        // camel-case keys, as the checks below read.
        jdbc.update("UPDATE plugin_multi_hparty_check SET call_protocol = 0, token_header = 'application/json' WHERE plugin_id = ?", PLUGIN);
        endpoint.answer = "{\"success\":false}";
        post("execute", Map.of("hpartyCheckTokenId", account(org).get("hparty_check_token_id")));
        JSONObject json = JSON.parseObject(endpoint.lastBody());
        assertEquals("gus", json.getString("userName"));
        assertEquals("access_token", json.getString("grantType"));
        // A reply with success false leaves the account with is_running 2.
        assertEquals(2, account(org).get("is_running"));
    }

    @Test
    void cronIsChecked() {
        // A refreshInterval that Quartz cannot parse makes handleAdd throw; callHandler passes the
        // exception on unchanged.
        ZTBusinessException e = assertThrows(ZTBusinessException.class, () -> handler("plugin", "handleAdd", Map.of("pluginId", PLUGIN,
                "appRegion", List.of("1", "R001"), "clientId", "x", "clientSecret", "s", "tokenPath", "p", "refreshInterval", "every minute",
                "callProtocol", 1)));
        assertEquals("定时任务表达式不合法！", e.getMessage());
    }
}
