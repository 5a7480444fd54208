/*
 * Exercises plugin 11 of type containTokenHPC from three sides: handlers called through
 * PluginHost, its REST endpoints under /plugin/containTokenHPC with a demo login, and a gateway
 * run through PluginHost.runPlugin. Each test holds a database lock taken in setUp, clears the
 * plugin's rows, and starts a local TokenEndpoint that answers with token ct-1 and expire 3600. It
 * then adds the plugin configuration pointing at that endpoint. tearDown closes the endpoint,
 * removes both Quartz jobs and deletes the Redis keys under the plugin prefix. Tokens end up in
 * contain_hparty_check_token and in Redis under KEY plus account id, a dash and the oapkey, and
 * most assertions read one of those two places.
 */
package com.quanovio.plugin.pluginjobs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.config.ContainQuartzScheduleManager;
import com.quanovio.plugin.config.InitContainSyncDataTaskListener;
import com.quanovio.plugin.config.InitScheduleContainTaskListener;
import com.quanovio.plugin.model.AppendConfig;
import com.quanovio.plugin.model.enums.DataPositionEnum;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.util.AppendsParser;
import com.quanovio.plugin.util.GatewayAppendsParser;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

import static org.junit.jupiter.api.Assertions.*;

/**
 * Plugin containTokenHPC: admin side (030) through the portal's handler calls and its endpoints, gateway side (029)
 * through the gateway's plugin run. Portal plugin 11 is containTokenHPC, deployed as deploy id 11 in cluster 1.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ContainTokenHpcPluginTest {

    private static final long PLUGIN = 11L;
    /**
     * Name of the plugin's Quartz refresh job; the advanced-pull job uses the same name with
     * "-Advanced" appended.
     */
    private static final String JOB = "containTokenHPC-11";
    /**
     * Prefix of the Redis token keys; a full key appends the account id, "-" and the oapkey, e.g.
     * KEY + acc + "-1000".
     */
    private static final String KEY = "atp-containTokenHPC-1.0-1-11-";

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
    private ContainQuartzScheduleManager quartz;
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private InitScheduleContainTaskListener scheduleListener;
    @Autowired
    private InitContainSyncDataTaskListener syncListener;
    @Autowired
    private RefreshDealRspBodyService refreshDealRspBodyService;

    /**
     * JUnit creates a new instance for each test method, so every test gets its own account id and
     * never meets rows or keys from an earlier test.
     */
    private final String acc = "acc" + System.nanoTime();
    private AutoCloseable lock;
    private TokenEndpoint endpoint;
    private String login;

    @BeforeEach
    void setUp() throws Exception {
        // Held for the whole test and released last in tearDown, so tests that take this lock name
        // never run against the plugin's rows at the same time.
        lock = TokenEndpoint.lock(dataSource, "containTokenHPC-tests");
        // Clears rows left by an earlier run before the plugin is added again, so the counts
        // asserted later start from zero.
        for (String table : List.of("plugin_contain_hparty_check", "contain_hparty_check_token", "contain_token_advanced_refresh")) {
            jdbc.update("DELETE FROM " + table + " WHERE plugin_id = ?", PLUGIN);
        }
        jdbc.update("DELETE FROM atp_ability_plugin_contain_hparty_check WHERE ability_plugin_deploy_id = ?", PLUGIN);
        endpoint = new TokenEndpoint();
        endpoint.answer = "{\"data\":{\"token\":\"ct-1\",\"expire\":3600}}";
        UserHolder.setUserId("3001");
        // The cron lies far in the future, so the job never fires by itself during a test. tcu
        // fills timestamp in yyyyMMddHHmmss form, tokenRule and expiresRule are JSON paths into
        // the endpoint's answer, and appends copies the token into field token.
        Map<String, Object> config = new HashMap<>(Map.of("pluginId", PLUGIN, "regionCode", "R001", "tokenHeader", "X-App:demo",
                "refreshInterval", "0 0 0 1 1 ? 2099", "callProtocol", "POST_JSON", "tokenPath", endpoint.url(),
                "tcu", "timestamp=>yyyyMMddHHmmss", "tokenRule", "$.data.token", "expiresRule", "$.data.expire", "appends", "token=>token"));
        // Added after construction because Map.of takes at most ten pairs and the map already
        // holds ten; taskSwitch 0 leaves the job off.
        config.put("taskSwitch", 0);
        assertEquals("0", handler("plugin", "handleAdd", config).getCode());
        login = SecurityJobsTest.loginDemo(rest);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Cleanup runs inside try so that the lock is released in finally even when a cleanup step
        // throws.
        try {
            endpoint.close();
            quartz.removeJob(JOB);
            quartz.removeJob(JOB + "-Advanced");
            redis.delete(redis.keys(KEY + "*"));
        } finally {
            lock.close();
        }
    }

    private RspBO handler(String position, String method, Object input) throws Exception {
        // A Long input is sent with the type name java.lang.Long, as abilityAndSync does when it
        // passes the bare plugin id to handleDelete; every other input gets a null type.
        return host.callHandler("containTokenHPC", position, method, JSON.toJSONString(input), input instanceof Long ? "java.lang.Long" : null);
    }

    private JSONObject post(String path, Object body) {
        ResponseEntity<String> response = SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/containTokenHPC/" + path, login, body);
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        // Only the HTTP status is checked here; each caller asserts the body's code itself, since
        // some calls are expected to answer code "1".
        return JSON.parseObject(response.getBody());
    }

    private Map<String, Object> account(String accId) {
        return jdbc.queryForMap("SELECT * FROM contain_hparty_check_token WHERE plugin_id = ? AND acc_id = ?", PLUGIN, accId);
    }

    private long addAccount(String accId, String reqMsg) {
        assertEquals("0", post("modTokenExt", Map.of("type", "add", "pluginId", PLUGIN, "accName", "n-" + accId, "accId", accId,
                "oapkey", "1000", "reqMsg", reqMsg)).getString("code"));
        // Reads back the generated row id, which the mod, execute, checkOut and delete calls take
        // as hpartyCheckTokenId.
        return ((Number) account(accId).get("hparty_check_token_id")).longValue();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds, then asserts once more, so a timeout
        // fails on the condition's final value.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void pluginConfig() throws Exception {
        assertNotNull(handler("plugin", "handleGetInfo", null).getData());
        // An invalid cron must make handleAdd throw.
        assertThrows(Exception.class, () -> handler("plugin", "handleAdd", Map.of("pluginId", PLUGIN, "tokenHeader", "a:b",
                "callProtocol", "POST_JSON", "refreshInterval", "not a cron")));
        assertEquals("containTokenHPC", post("pluginInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data").getString("pluginEname"));
        JSONObject ext = post("pluginExtInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data");
        // appRegion is expected as a list whose second entry is the configured R001; the mod below
        // sends ["1", "R001"] back in the same shape.
        assertEquals("R001", ext.getJSONArray("appRegion").getString(1));

        Map<String, Object> mod = new HashMap<>(Map.of("pluginHpartyCheckId", ext.getLong("pluginHpartyCheckId"), "pluginId", PLUGIN,
                "appRegion", List.of("1", "R001"), "refreshInterval", "0 0 0 1 1 ? 2099", "taskSwitch", 0, "callProtocol", "POST_JSON",
                "tokenPath", endpoint.url(), "tcu", "ts=>yyyyMMdd"));
        assertEquals("0", post("modPluginExt", mod).getString("code"));
        // The mod replaces tcu, which is read straight from the plugin row to confirm it.
        assertEquals("ts=>yyyyMMdd", jdbc.queryForObject("SELECT tcu FROM plugin_contain_hparty_check WHERE plugin_id = ?", String.class, PLUGIN));
        assertTrue(post("allCallProtocol", Map.of()).getJSONArray("data").toJSONString().contains("POST_JSON"));
        assertFalse(post("allAppend", Map.of()).getJSONArray("data").isEmpty());
        assertEquals(2, post("allTokenPosition", Map.of()).getJSONArray("data").size());

        // Inserted with an expiry 30 days ahead, so the stats count one account and report its
        // token as valid.
        jdbc.update("INSERT INTO contain_hparty_check_token (plugin_id, acc_id, expires_in, update_time) VALUES (?, ?, NOW() + INTERVAL 30 DAY, NOW())", PLUGIN, acc);
        Map<?, ?> stats = (Map<?, ?>) handler("plugin", "handleGetPluginStats", Map.of("pluginId", PLUGIN)).getData();
        assertEquals(1, stats.get("accountCount"));
        assertEquals("valid", stats.get("tokenExpireStatus"));
        // Deleting the plugin is expected to remove its accounts as well.
        handler("plugin", "handleDelete", Map.of("pluginId", PLUGIN));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM contain_hparty_check_token WHERE plugin_id = ?", Integer.class, PLUGIN));
    }

    @Test
    void accounts() {
        long id = addAccount(acc, "{\"user\":\"u1\"}");
        // A newly added account starts with is_running 1.
        assertEquals(1, account(acc).get("is_running"));
        // Adding the same accId a second time is refused with code "1".
        assertEquals("1", post("modTokenExt", Map.of("type", "add", "pluginId", PLUGIN, "accName", "x", "accId", acc, "oapkey", "1000",
                "reqMsg", "{}")).getString("code"));
        assertEquals("0", post("modTokenExt", Map.of("type", "mod", "hpartyCheckTokenId", id, "accName", "renamed", "accId", acc,
                "oapkey", "1000", "reqMsg", "{\"user\":\"u2\"}")).getString("code"));
        assertEquals("renamed", account(acc).get("acc_name"));

        // The token key gets 600 s to live, so the listed redisExpiresIn must exceed 500. The
        // error key includes the account name "renamed", so it is written after the rename and
        // supplies errorLog "boom".
        redis.opsForValue().set(KEY + acc + "-1000", "{\"rspBodyJson\":\"{\\\"a\\\":1}\"}", 600, TimeUnit.SECONDS);
        String errorKey = "ATP-ABILITYPLATFORMERROR-PLUGIN-11|containTokenHPC-plugin|containTokenHPC|" + acc + "|renamed|1000";
        redis.opsForValue().set(errorKey, "{\"exception\":{\"detailMessage\":\"boom\"},\"rspBody\":\"\"}", 60, TimeUnit.SECONDS);
        try {
            JSONObject page = post("pluginExtInfoList", Map.of("pluginId", PLUGIN, "pageNo", 1, "pageSize", 10, "sortName", "acc_name",
                    "sortOrder", "desc")).getJSONObject("data");
            assertEquals(1, page.getIntValue("total"));
            JSONObject row = page.getJSONArray("rows").getJSONObject(0);
            assertTrue(row.getLongValue("redisExpiresIn") > 500);
            assertEquals("boom", row.getString("errorLog"));
            // A sortName that is no column must still return the single row.
            assertEquals(1, post("pluginExtInfoList", Map.of("pluginId", PLUGIN, "pageNo", 1, "pageSize", 10, "sortName", "1;drop table x"))
                    .getJSONObject("data").getIntValue("total"));
        } finally {
            redis.delete(errorKey);
        }

        // checkOut sets is_running to 0 and checkIn sets it back to 1; both take a list of account
        // ids.
        post("checkOut", Map.of("hpartyCheckTokenIds", List.of(id)));
        assertEquals(0, account(acc).get("is_running"));
        post("checkIn", Map.of("hpartyCheckTokenIds", List.of(id)));
        assertEquals(1, account(acc).get("is_running"));
        assertEquals("0", post("delTokenExt", Map.of("hpartyCheckTokenId", id)).getString("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM contain_hparty_check_token WHERE plugin_id = ?", Integer.class, PLUGIN));
    }

    @Test
    void refresh() throws Exception {
        long id = addAccount(acc, "{\"user\":\"u1\"}");
        // The second account carries its own tokenRule in an atp block of its request message,
        // pointing at $.data.other, a path the endpoint's answer does not contain.
        addAccount(acc + "b", "{\"user\":\"u2\",\"atp\":{\"tokenRule\":\"$.data.other\"}}");
        assertEquals("0", post("execute", Map.of("hpartyCheckTokenId", id)).getString("code"));
        JSONObject sent = JSON.parseObject(endpoint.lastBody());
        assertEquals("u1", sent.getString("user"));
        // The sent body holds the account's user and the tcu timestamp; yyyyMMddHHmmss is 14
        // characters.
        assertEquals(14, sent.getString("timestamp").length());
        assertEquals("ct-1", account(acc).get("access_token"));
        JSONObject stored = JSON.parseObject(redis.opsForValue().get(KEY + acc + "-1000"));
        assertEquals("ct-1", stored.getString("token"));
        // The endpoint answers expire 3600, so the key's remaining life must be above 3500
        // seconds.
        assertTrue(redis.getExpire(KEY + acc + "-1000") > 3500);

        // executeAll: the second account's own rule (atp block) stays its own; the first account keeps the plugin's
        redis.delete(KEY + acc + "-1000");
        post("executeAll", Map.of("pluginId", PLUGIN));
        // The first account gets ct-1 again, showing executeAll used the plugin's own tokenRule
        // for it.
        assertEquals("ct-1", JSON.parseObject(redis.opsForValue().get(KEY + acc + "-1000")).getString("token"));

        // a failure deletes the keys of a bound plugin
        jdbc.update("INSERT INTO atp_ability_plugin_contain_hparty_check (ability_plugin_deploy_id) VALUES (?)", PLUGIN);
        // The answer "not json" cannot be parsed, so the account is expected to get access_token
        // "invalid" and is_running 2. An error entry is also written under the key built from
        // plugin, account id, account name and oapkey.
        endpoint.answer = "not json";
        post("execute", Map.of("hpartyCheckTokenId", id));
        assertEquals("invalid", account(acc).get("access_token"));
        assertEquals(2, account(acc).get("is_running"));
        assertNull(redis.opsForValue().get(KEY + acc + "-1000"));
        String errorKey = "ATP-ABILITYPLATFORMERROR-PLUGIN-11|containTokenHPC-plugin|containTokenHPC|" + acc + "|n-" + acc + "|1000";
        assertNotNull(redis.opsForValue().get(errorKey));
        // The account list is expected to show the fixed message for a failed response.
        assertTrue(post("pluginExtInfoList", Map.of("pluginId", PLUGIN, "pageNo", 1, "pageSize", 10)).toJSONString().contains("返回报文处理失败"));
        redis.delete(errorKey);

        // start sets task_switch to 1 and registers the Quartz job. Triggering it in group
        // ATP_CONTAIN_HPC_JOB_GROUP runs a refresh at once, which the test sees as the token
        // changing to ct-job.
        post("start", Map.of("pluginId", PLUGIN));
        assertTrue(quartz.checkJob(JOB));
        assertEquals(1, jdbc.queryForObject("SELECT task_switch FROM plugin_contain_hparty_check WHERE plugin_id = ?", Integer.class, PLUGIN));
        endpoint.answer = "{\"data\":{\"token\":\"ct-job\",\"expire\":3600}}";
        scheduler.triggerJob(JobKey.jobKey(JOB, "ATP_CONTAIN_HPC_JOB_GROUP"));
        await(() -> "ct-job".equals(account(acc).get("access_token")));
        post("stop", Map.of("pluginId", PLUGIN));
        // stop is expected to remove the job again.
        assertFalse(quartz.checkJob(JOB));

        // at start: plugins switched on get their job, from the plugin rows and from the running accounts
        jdbc.update("UPDATE plugin_contain_hparty_check SET task_switch = 1 WHERE plugin_id = ?", PLUGIN);
        // Calling setServletContext with null runs each listener's start-up work. The job is
        // removed between the two calls, so the second check shows the sync listener registers it
        // by itself.
        scheduleListener.setServletContext(null);
        assertTrue(quartz.checkJob(JOB));
        quartz.removeJob(JOB);
        syncListener.setServletContext(null);
        assertTrue(quartz.checkJob(JOB));
    }

    @Test
    void startReadsAccountsOfLongPluginIds() {
        // 3_000_000_001 is larger than Integer.MAX_VALUE (2_147_483_647), so start-up must read
        // this plugin's accounts with long ids; the test passes if no exception escapes.
        long big = 3_000_000_001L;
        jdbc.update("INSERT INTO plugin_contain_hparty_check (plugin_id, task_switch) VALUES (?, 0)", big);
        jdbc.update("INSERT INTO contain_hparty_check_token (plugin_id, acc_id) VALUES (?, ?)", big, acc);
        try {
            syncListener.setServletContext(null);
        } finally {
            // Removed in finally because these rows fall outside the PLUGIN rows that setUp
            // deletes.
            jdbc.update("DELETE FROM plugin_contain_hparty_check WHERE plugin_id = ?", big);
            jdbc.update("DELETE FROM contain_hparty_check_token WHERE plugin_id = ?", big);
        }
    }

    @Test
    void advancedPull() throws Exception {
        try (TokenEndpoint accounts = new TokenEndpoint()) {
            // A second endpoint serves the account list: one row with USER_ID 0 and one with
            // USER_ID acc.
            accounts.answer = "{\"data\":{\"rows\":[{\"USER_ID\":\"0\",\"NAME\":\"Boss\",\"USERNAME\":\"adm\"},"
                    + "{\"USER_ID\":\"" + acc + "\",\"NAME\":\"Seven\",\"USERNAME\":\"s7\"}]}}";
            // dataMapping copies USERNAME into username in each pulled account's request message,
            // and account adds grant. The test expects the USER_ID 0 row to become account 1000
            // named Admin, as defaultAccName and defaultAccId describe.
            Map<String, Object> advanced = new HashMap<>(Map.of("pluginId", PLUGIN, "tokenRefreshPath", accounts.url(), "tokenRefreshBody",
                    "{\"q\":1}", "oapkey", "1000", "account", "{\"grant\":\"pw\"}", "dataMapping", "USERNAME=>username",
                    "defaultAccName", "NAME=>Admin", "defaultAccId", "USER_ID=>0", "taskSwitch", 1));
            advanced.put("refreshInterval", "0 0 0 1 1 ? 2099");
            assertEquals("0", post("pro/updateAdvancedInfo", advanced).getString("code"));
            assertTrue(quartz.checkJob(JOB + "-Advanced"));
            assertEquals(accounts.url(), post("pro/advancedInfo", Map.of("pluginId", PLUGIN)).getJSONObject("data").getString("tokenRefreshPath"));

            // This key belongs to no pulled account and is expected to be gone after the pull.
            redis.opsForValue().set(KEY + "old-1000", "{}");
            post("pro/execute", Map.of("pluginId", PLUGIN));
            // The configured tokenRefreshBody is sent to the account-list endpoint unchanged.
            assertEquals("{\"q\":1}", accounts.lastBody());
            assertEquals("Admin", account("1000").get("acc_name"));
            JSONObject reqMsg = JSON.parseObject((String) account(acc).get("req_msg"));
            assertEquals("s7", reqMsg.getString("username"));
            assertEquals("pw", reqMsg.getString("grant"));
            // Once mapped to username, the source field USERNAME is not kept.
            assertNull(reqMsg.get("USERNAME"));
            assertFalse(redis.hasKey(KEY + "old-1000"));
            // The pulled accounts receive ct-1 from the main endpoint some time after the pull
            // returns, hence the polling.
            await(() -> "ct-1".equals(account(acc).get("access_token")) && "ct-1".equals(account("1000").get("access_token")));

            post("pro/stop", Map.of("pluginId", PLUGIN));
            assertFalse(quartz.checkJob(JOB + "-Advanced"));
            post("pro/start", Map.of("pluginId", PLUGIN));
            assertTrue(quartz.checkJob(JOB + "-Advanced"));

            // deleting the plugin stops both jobs and removes its advanced-pull row
            handler("plugin", "handleDelete", Map.of("pluginId", PLUGIN));
            // Neither the plugin's refresh job nor its advanced-pull job may remain.
            assertFalse(quartz.checkJob(JOB) || quartz.checkJob(JOB + "-Advanced"));
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM contain_token_advanced_refresh WHERE plugin_id = ?", Integer.class, PLUGIN));
        }
    }

    @Test
    void abilityAndSync() throws Exception {
        addAccount(acc, "{\"user\":\"u1\"}");
        // Binds the plugin to ability deploy id 11. The sync endpoint is then posted without a
        // login, and its contain_hparty_check_token list must include the new account.
        assertEquals("0", handler("ability", "handleAdd", Map.of("abilityPluginDeployId", PLUGIN, "pluginId", PLUGIN)).getCode());
        ResponseEntity<String> sync = rest.postForEntity("/sync/containTokenHPC/syncAllData",
                Map.of("clusterId", 1, "hirerId", 1, "firstLevel", "plugin", "secondLevel", "pluginExt"), String.class);
        assertTrue(JSON.parseObject(sync.getBody()).getJSONObject("data").getJSONArray("contain_hparty_check_token").toJSONString()
                .contains(acc), sync.getBody());

        jdbc.update("UPDATE plugin_contain_hparty_check SET task_switch = 1 WHERE plugin_id = ?", PLUGIN);
        // task_switch is set to 1 first; the ability-side refresh then writes ct-1 under the
        // account's key.
        assertEquals("0", handler("ability", "handleTokenRefresh", Map.of("pluginIds", List.of(PLUGIN))).getCode());
        assertEquals("ct-1", JSON.parseObject(redis.opsForValue().get(KEY + acc + "-1000")).getString("token"));

        // PLUGIN is a bare Long here, so handler sends it with the java.lang.Long type.
        handler("ability", "handleDelete", PLUGIN);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM atp_ability_plugin_contain_hparty_check WHERE ability_plugin_deploy_id = ?",
                Integer.class, PLUGIN));
    }

    /**
     * Wraps the body in the gateway's request shape: one plugin entry of this type and id in
     * region R001, the region details, and cluster 1.
     */
    private Map<String, Object> gatewayRun(Map<String, Object> body) {
        return host.runPlugin("containTokenHPC", JSON.toJSONString(Map.of("plugins", List.of(Map.of("pluginType", "containTokenHPC",
                "pluginId", PLUGIN, "regionCode", "R001")), "region", Map.of("regionCode", "R001", "regionName", "r1"), "clusterId", 1,
                "body", body)));
    }

    @Test
    void gatewayPlugin() {
        // The stored appends cover each form the gateway reads: token into field token, literal
        // header X-A:1, header sid S-1, a response value written to meta.sid (r-9, from
        // rspBodyJson), and ext.tenant set to TEN-a1.
        redis.opsForValue().set(KEY + acc + "-1000", JSON.toJSONString(Map.of("token", "gt-1", "appends",
                "token=>token,headers=>X-A:1,sid=>header=>S-1,Rsp=>$.data.sid=>body=>$.meta.sid,Req=>$.ext.tenant=>body=>TEN-a1",
                "rspBodyJson", "{\"sid\":\"r-9\"}")));
        Map<String, Object> out = gatewayRun(Map.of("accId", acc, "x", 1));
        JSONObject body = JSON.parseObject((String) out.get("body"));
        assertEquals("gt-1", body.getString("token"));
        assertEquals("r-9", body.getJSONObject("meta").getString("sid"));
        assertEquals("TEN-a1", body.getJSONObject("ext").getString("tenant"));
        assertEquals(Map.of("X-A", "1", "sid", "S-1"), out.get("selfDefMap"));
        assertEquals(true, out.get("isAddToken"));

        // An unknown accId must throw AbilityException.
        assertThrows(AbilityException.class, () -> gatewayRun(Map.of("accId", "nobody")));
        // With only orgId given, the default entry under KEY + "1000-1000" marked singleAccount
        // false is not used, and the call throws; without that flag its token def is applied.
        redis.opsForValue().set(KEY + "1000-1000", JSON.toJSONString(Map.of("token", "def", "appends", "token=>token", "singleAccount", false)));
        assertThrows(AbilityException.class, () -> gatewayRun(Map.of("orgId", "nobody")));
        redis.opsForValue().set(KEY + "1000-1000", JSON.toJSONString(Map.of("token", "def", "appends", "token=>token")));
        assertEquals("def", JSON.parseObject((String) gatewayRun(Map.of("orgId", "nobody")).get("body")).getString("token"));
    }

    @Test
    void getJsonAndAHeaderTokenRule() {
        // The account's own atp block selects GET_JSON and tokenRule rsp=>X-Token, so the token is
        // read from the response header. The recorded query string is expected to hold two pairs.
        endpoint.answerHeaders.put("X-Token", "hdr-tk");
        long id = addAccount(acc, "{\"user\":\"u1\",\"atp\":{\"callProtocol\":\"GET_JSON\",\"tokenRule\":\"rsp=>X-Token\"}}");
        post("execute", Map.of("hpartyCheckTokenId", id));
        assertEquals("hdr-tk", account(acc).get("access_token"));
        assertEquals(2, endpoint.queries.get(0).split("&").length, endpoint.queries.get(0));
    }

    @Test
    void appendsAreWrittenByTheAdminAndReadByTheGateway() {
        // Admin side: input=>position=>output. Gateway side: field=>position=>stored value. Five
        // parts, or a first part the gateway does not know, must throw.
        AppendConfig written = AppendsParser.parse("user=>header=>X-User");
        assertEquals("user", written.getInputFieldName());
        assertEquals("X-User", written.getOutputFieldName());
        assertEquals(DataPositionEnum.HEADER, written.getOutputPosition());
        AppendConfig read = GatewayAppendsParser.parse("X-User=>header=>alice");
        assertEquals("X-User", read.getOutputFieldName());
        assertEquals("alice", read.getStoredValue());
        AppendConfig fromRsp = AppendsParser.parse("rsp=>$.data.sid=>body=>sid");
        assertTrue(AppendsParser.isFromResponse(fromRsp));
        assertEquals("sid", AppendsParser.extractFieldNameFromJsonPath(fromRsp.getInputJsonPath()));
        assertEquals("v", GatewayAppendsParser.parse("Req=>f=>body=>v").getStoredValue());
        assertThrows(RuntimeException.class, () -> AppendsParser.parse("a=>b=>c=>d=>e"));
        assertThrows(RuntimeException.class, () -> GatewayAppendsParser.parse("other=>x"));
    }

    @Test
    void tokenAndExpiryRulesAndTheStoredAppends() throws Exception {
        long id = addAccount(acc, "{\"user\":\"u1\"}");
        ContainHpartyCheckTokenPO token = JSON.parseObject(JSON.toJSONString(Map.of("hpartyCheckTokenId", id, "pluginId", PLUGIN,
                "accId", acc, "accName", "n", "oapkey", "1000", "reqMsg", "{\"user\":\"u1\"}")), ContainHpartyCheckTokenPO.class);
        PluginContainHpartyCheckPO plugin = new PluginContainHpartyCheckPO();
        plugin.setPluginId(PLUGIN);
        plugin.setTokenRule("rsp=>X-Token");
        plugin.setExpiresRule("rsp=>$.exp");
        // The header append user=>header=>X-User is expected to be stored resolved as
        // X-User=>header=>u1 from the request message's user. The response append keeps its rule,
        // and its header value s1 goes into appendHeaders.
        plugin.setAppends("token=>token,user=>header=>X-User,rsp=>S-Id=>header=>S-Id");
        TokenRefreshLogVo log = new TokenRefreshLogVo();
        log.setBaseData("rules");
        refreshDealRspBodyService.dealRspBodyEnhanced(200, "{\"exp\":120}", Map.of("X-Token", "hdr-tk", "S-Id", "s1"), plugin, token, log);
        assertEquals("hdr-tk", account(acc).get("access_token"));
        JSONObject stored = JSON.parseObject(redis.opsForValue().get(KEY + acc + "-1000"));
        assertEquals("token=>token,X-User=>header=>u1,rsp=>S-Id=>header=>S-Id", stored.getString("appends"));
        assertEquals("s1", stored.getJSONObject("appendHeaders").getString("S-Id"));
        long ttl = redis.getExpire(KEY + acc + "-1000");
        // expiresRule $.exp reads 120 from the body, and the key's life must end up between 100
        // and 120 seconds.
        assertTrue(ttl > 100 && ttl <= 120, "seconds are turned into ms: " + ttl);

        plugin.setTokenRule("rsp=>Missing");
        // A header rule naming an absent header must throw.
        assertThrows(Exception.class, () -> refreshDealRspBodyService.dealRspBodyEnhanced(200, "{}", Map.of(), plugin, token, log));
        plugin.setTokenRule("rsp=>X-Token");
        plugin.setExpiresRule(null);
        refreshDealRspBodyService.dealRspBodyEnhanced(200, "{}", Map.of("X-Token", "d-tk"), plugin, token, log);
        // With no expiry rule the key gets a default lifetime, asserted only as more than 4300
        // seconds.
        assertTrue(redis.getExpire(KEY + acc + "-1000") > 4300, "default expiry");
        plugin.setTokenRule("$.tk");
        plugin.setAppends("token=>token");
        // dealRspBody takes only the body, which suits a JSON-path token rule such as $.tk.
        refreshDealRspBodyService.dealRspBody("{\"tk\":\"b-tk\"}", plugin, token, log);
        assertEquals("b-tk", account(acc).get("access_token"));
        plugin.setTokenRule(null);
        plugin.setExpiresRule(null);
        // With neither rule set, the token is expected to be found at result.Access_token, and
        // expires_in 7200000 must leave the key more than 7100 seconds to live.
        refreshDealRspBodyService.dealRspBodyEnhanced(200, "{\"result\":{\"Access_token\":\"r-tk\",\"expires_in\":7200000}}", Map.of(), plugin, token, log);
        assertEquals("r-tk", account(acc).get("access_token"));
        assertTrue(redis.getExpire(KEY + acc + "-1000") > 7100);
    }
}
