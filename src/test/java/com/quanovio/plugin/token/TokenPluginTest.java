/*
 * Drives the token plugin against the running application through PluginHost, the REST endpoints
 * and the gateway sync. Before each test a portal_ability_plugin_deploy row for plugin 5 in
 * cluster 1 is inserted under a fresh deployId and bound with handleAdd as user 3001; after it,
 * handleDelete runs and the row is deleted. The tests read the binding form, change the JWT paths,
 * export and sync the binding, ask handleHeadInfo for signed test headers, and run
 * tokenPluginService on gateway requests built by request.
 */
package com.quanovio.plugin.token;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The token plugin's binding (021) through the portal stand-in and over HTTP, its test headers, and the
 * gateway's token check (018) on the data it pulls from the running program.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TokenPluginTest {

    /**
     * Sync scope for cluster 1 and hirer 1 with primaryId 5, the token plugin's id; used over HTTP
     * and by syncPlugin.
     */
    private static final String SYNC = "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\",\"primaryId\":5}";

    @Autowired
    private PluginHost pluginHost;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private AbilityPluginJwtMapper abilityPluginJwtMapper;

    /**
     * Varies between runs; with a non-negative nanoTime it lies between 3,000,000,000 and
     * 3,999,999,999, beyond the int range.
     */
    private final long deployId = 3_000_000_000L + System.nanoTime() % 1_000_000_000L;

    @BeforeEach
    void bindTokenPlugin() throws Exception {
        // a deployment of the token plugin (5) in cluster 1, so the sync hands it to the gateways
        jdbcTemplate.update("INSERT INTO portal_ability_plugin_deploy VALUES (?, 1, 5, 1, 1, 'R001')", deployId);
        UserHolder.setUserId("3001");
        // handleAdd reads the current user from UserHolder, set just above, and must answer code
        // "0".
        assertEquals("0", pluginHost.callHandler("token", "ability", "handleAdd", "{\"abilityPluginDeployId\":" + deployId + "}", null).getCode());
    }

    @AfterEach
    void unbind() throws Exception {
        // The id goes as bare digits; JSON.parse gives a number that callHandler passes on as a
        // Long.
        pluginHost.callHandler("token", "ability", "handleDelete", String.valueOf(deployId), null);
        jdbcTemplate.update("DELETE FROM portal_ability_plugin_deploy WHERE ability_plugin_deploy_id = ?", deployId);
    }

    @Test
    void bindingFormModifyExportInfoAndSync() throws Exception {
        JSONObject form = json(pluginHost.callHandler("token", "ability", "handleGetAbilityPlugin", "{\"abilityPluginDeployId\":" + deployId + "}", null));
        assertEquals("/ability/updatePluginToken", form.getString("url"));
        assertEquals("next", form.getString("nextStep"));
        assertEquals("token-plugin", form.getJSONObject("jsonMap").getString("pluginName"));

        String token = SecurityJobsTest.loginDemo(rest);
        // The paths change over HTTP with the demo login's token, and the call must report
        // nextStep "end".
        JSONObject modified = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/ability/updatePluginToken", token,
                Map.of("abilityPluginDeployIds", List.of(deployId), "timestampPath", "timestamp", "transIdPath", "transId", "tokenPath", "token")).getBody());
        assertEquals("end", modified.getJSONObject("data").getString("nextStep"), modified.toJSONString());
        AbilityPluginJwtPO cond = new AbilityPluginJwtPO();
        cond.setAbilityPluginDeployId(deployId);
        assertEquals("transId", abilityPluginJwtMapper.queryLimitOne(cond).getTransIdPath());

        RspBO<List<ExportBO>> export = pluginHost.callHandler("token", "export", "handleGetAbilityPlugin", "{\"abilityPluginDeployIds\":[" + deployId + "]}", null);
        assertEquals("ability_plugin_jwt", export.getData().get(0).getSheet().getSheetName());
        // Column 1 of the first export row holds the deploy id as a Long.
        assertEquals(Long.valueOf(deployId), export.getData().get(0).getRows().get(0).get(1));

        JSONObject info = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/token/pluginInfo", token, Map.of("pluginId", 5)).getBody());
        assertEquals("token", info.getJSONObject("data").getString("pluginType"));

        // The sync endpoint is called with no token; the synced ability_plugin_jwt rows carry the
        // deploy id in abilityPluginId.
        JSONObject sync = JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/sync/token/syncIncrementData", null, JSON.parse(SYNC)).getBody());
        assertTrue(sync.getJSONObject("data").getJSONArray("ability_plugin_jwt").stream()
                .anyMatch(row -> ((JSONObject) row).getLongValue("abilityPluginId") == deployId), sync.toJSONString());
    }

    @Test
    void testHeadersSignAndMissingFieldIsRefused() throws Exception {
        Map<String, String> head = headers();
        // transId is 23 digits; token is the MD5 of appCode, appSecret, timestamp and transId
        // written as a query string in that order.
        assertTrue(head.get("transId").matches("\\d{23}"), head.get("transId"));
        assertEquals(md5("appCode=app001&appSecret=secret001&timestamp=" + head.get("timestamp") + "&transId=" + head.get("transId")), head.get("token"));
        // Without the secret field, handleHeadInfo is expected to throw ZTBusinessException.
        assertThrows(ZTBusinessException.class, () -> pluginHost.callHandler("token", "abilityTest", "handleHeadInfo",
                "{\"appCode\":\"app001\",\"abilityPluginId\":\"1\"}", null));
    }

    @Test
    void gatewayChecksTokenAndTimestampOnSyncedData() throws Exception {
        // argType makes callHandler read the JSON as AbilityPluginJwtBO instead of a Map.
        pluginHost.callHandler("token", "ability", "handleModify", JSON.toJSONString(Map.of("abilityPluginDeployIds", List.of(deployId),
                "timestampPath", "timestamp", "transIdPath", "transId", "tokenPath", "token")), "com.quanovio.plugin.model.bo.req.AbilityPluginJwtBO");
        pluginHost.syncPlugin("tokenPluginSyncData", "all", SYNC);
        AbilityPluginJwtPO synced = new AbilityPluginJwtPO();
        synced.setAbilityPluginId(deployId);
        assertEquals("token", abilityPluginJwtMapper.queryLimitOne(synced).getTokenPath());

        Map<String, String> head = headers();
        // Freshly signed headers pass the check.
        pluginHost.runPlugin("tokenPluginService", request(head));
        head.put("token", "0" + head.get("token").substring(1).replace('0', '1'));
        // A token no longer matching the headers' MD5 must raise AbilityException.
        assertThrows(AbilityException.class, () -> pluginHost.runPlugin("tokenPluginService", request(head)));

        Map<String, String> stale = headers();
        stale.put("timestamp", String.valueOf(System.currentTimeMillis() - 60_000));
        // Re-signed for the one-minute-old timestamp, so only its age is wrong.
        stale.put("token", md5("appCode=app001&appSecret=secret001&timestamp=" + stale.get("timestamp") + "&transId=" + stale.get("transId")));
        assertThrows(AbilityException.class, () -> pluginHost.runPlugin("tokenPluginService", request(stale)));
        // a request without an app is refused
        String noApp = request(headers()).replace(",\"app\":{\"appId\":1,\"appCode\":\"app001\"}", "");
        // The replace removes the app only if request() wrote it in exactly that text.
        assertThrows(AbilityException.class, () -> pluginHost.runPlugin("tokenPluginService", noApp));
    }

    /**
     * The secret key is sent as appSercret; the data is the header map the gateway expects.
     */
    private Map<String, String> headers() throws Exception {
        RspBO<Map<String, String>> rsp = pluginHost.callHandler("token", "abilityTest", "handleHeadInfo",
                "{\"appCode\":\"app001\",\"appSercret\":\"secret001\",\"abilityPluginId\":\"1\"}", null);
        assertNotNull(rsp.getData());
        return rsp.getData();
    }

    /**
     * Gateway request for ability 1 with plugin 5 bound by this deployId, app app001 and region
     * R001, the region given in the deploy row.
     */
    private String request(Map<String, String> headers) {
        return "{\"ability\":{\"abilityId\":1,\"appCodeSource\":0},\"plugins\":[{\"pluginType\":\"token\",\"pluginId\":5,\"abilityPluginId\":" + deployId
                + "}],\"app\":{\"appId\":1,\"appCode\":\"app001\"},\"region\":{\"regionCode\":\"R001\"},\"clusterId\":1,\"headers\":"
                + JSON.toJSONString(headers) + ",\"body\":{}}";
    }

    private static JSONObject json(RspBO<?> rsp) {
        // Turns the reply's data into a JSONObject so fields can be read by name.
        return (JSONObject) JSON.toJSON(rsp.getData());
    }

    static String md5(String text) {
        return cn.hutool.crypto.SecureUtil.md5(text);
    }
}
