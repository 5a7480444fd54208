/*
 * Runs the IP white-list plugin through both of its sides against seeded plugin 4. The admin side
 * goes through the inherited `post` helper, and the gateway side goes through `host.runPlugin`.
 * Each test first calls `appWithList`, which inserts a fresh `portal_app` row and registers its
 * list through the add endpoint. The gateway tests then run a full or incremental
 * `ipPluginSyncData` before calling the plugin. Input validation is checked by calling the
 * injected service directly.
 */
package com.quanovio.plugin.pluginjobs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.bo.req.SaveExtIpReqBO;
import com.quanovio.plugin.service.AbilityPluginExtIpService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The IP white-list plugin, admin half (019) and gateway half (012), on the seeded ip plugin 4. */
class IpPluginTest extends PluginJobSupport {

    @Autowired
    private AbilityPluginExtIpService abilityPluginExtIpService;

    /** A new app of this tenant with its white list (admin side); its app code. */
    private String appWithList(String ips, long tenantId) {
        // `uid()` makes each code unique, so repeated runs never meet the rule, checked at the end
        // of `ipMatchRules`, that an app holds one list per cluster.
        String appCode = "ipapp" + uid();
        // The app name is "ip-" plus the code; `whiteListAdmin` later reads it back as `appName`
        // from the list page.
        jdbc.update("INSERT INTO portal_app (app_name, app_code, app_secret, tenant_id, region_code, cluster_id) VALUES (?,?,'s',?,'RIP',1)",
                "ip-" + appCode, appCode, tenantId);
        // A code of "0" means the add succeeded. The list is a comma-separated string of
        // addresses.
        assertEquals("0", post("/plugin/ip/addPluginExt", Map.of("appCode", appCode, "ipWhileList", ips, "clusterId", 1)).getString("code"));
        return appCode;
    }

    /**
     * Builds the gateway request by string concatenation, so `appCode` and `fromIp` go in
     * unescaped and must not contain quotes. A refused request surfaces as `AbilityException`.
     */
    private Map<String, Object> call(String appCode, String fromIp) {
        return host.runPlugin("ipPluginService", "{\"plugins\":[{\"pluginType\":\"ip\",\"pluginId\":4}],\"app\":{\"appCode\":\"" + appCode + "\"},\"fromIp\":\"" + fromIp + "\"}");
    }

    @Test
    void whiteListAdmin() throws Exception {
        // an app of the signed-in user's tenant (demo, 1)
        String appCode = appWithList("10.0.0.1,10.0.0.2", 1);
        // Filtering by `pluginId` and the unique `appCode` makes the first row the app just
        // created.
        JSONObject page = post("/plugin/ip/pluginExtInfoList", Map.of("pluginId", 4, "appCode", appCode, "pageNo", 1, "pageSize", 10)).getJSONObject("data");
        JSONObject row = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("ip-" + appCode, row.getString("appName"));
        long pluginIpId = row.getLongValue("pluginIpId");
        assertEquals("10.0.0.1,10.0.0.2", post("/plugin/ip/pluginExtInfo", Map.of("pluginIpId", pluginIpId)).getJSONObject("data").getString("ipWhileList"));
        post("/plugin/ip/modPluginExt", Map.of("pluginIpId", pluginIpId, "pluginId", 4, "appCode", appCode, "ipWhileList", "10.0.0.3", "clusterId", 1));
        // The add endpoint takes `appCode`, but `qryIpListPage`, `addIp` and `updateIp` key on
        // `appId`, so the id is read from the table.
        long appId = jdbc.queryForObject("SELECT app_id FROM portal_app WHERE app_code = ?", Long.class, appCode);
        JSONObject byApp = post("/plugin/ip/qryIpListPage", Map.of("appId", appId, "pageNo", 1, "pageSize", 10)).getJSONObject("data");
        assertEquals("10.0.0.3", byApp.getJSONArray("rows").getJSONObject(0).getString("ipWhileList"));
        assertEquals("0", post("/plugin/ip/delPluginExt", Map.of("pluginIpIds", List.of(pluginIpId))).getString("code"));

        // Takes the second admin path, keyed by app, project and environment instead of
        // `clusterId`.
        assertEquals("0", post("/plugin/ip/addIp", Map.of("appId", appId, "ipWhileList", "10.1.1.1", "projectId", 1, "environmentId", 1)).getString("code"));
        // listed under its app, though it names no cluster
        assertEquals(1, post("/plugin/ip/qryIpListPage", Map.of("appId", appId, "pageNo", 1, "pageSize", 10)).getJSONObject("data").getIntValue("total"));
        // `queryForObject` throws unless exactly one row matches. This proves the earlier
        // `delPluginExt` left none behind and `addIp` added one.
        long ipId = jdbc.queryForObject("SELECT plugin_ip_id FROM ability_plugin_ext_ip WHERE app_id = ?", Long.class, appId);
        assertEquals("0", post("/plugin/ip/updateIp", Map.of("pluginIpId", ipId, "appId", appId, "ipWhileList", "10.1.1.2", "projectId", 1, "environmentId", 1)).getString("code"));
        assertEquals("0", post("/plugin/ip/deleteIp", Map.of("pluginIpIds", List.of(ipId))).getString("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ability_plugin_ext_ip WHERE app_id = ?", Integer.class, appId));

        // Ability-level handler calls: `handleAdd` for deploy id 4 returns true, and
        // `handleGetAbilityPlugin` reports a `nextStep` of "end".
        assertEquals(true, host.callHandler("ip", "ability", "handleAdd", "{\"abilityPluginDeployId\":4}", null).getData());
        assertEquals("end", ((JSONObject) JSON.toJSON(host.callHandler("ip", "ability", "handleGetAbilityPlugin", "{}", null).getData())).getString("nextStep"));
        String listed = appWithList("10.0.0.9", 1);
        // The sync reply is checked as raw JSON text for the code of the app just listed.
        String synced = post("/sync/ip/syncAllData", Map.of("clusterId", 1, "hirerId", 1, "firstLevel", "plugin", "secondLevel", "plugin")).toJSONString();
        assertEquals(true, synced.contains("\"appCode\":\"" + listed + "\""));
    }

    @Test
    void whiteListGateway() throws Exception {
        // an app of the gateway node's hirer (1)
        String appCode = appWithList("10.0.0.1,10.0.0.2", 1);
        // Full sync for cluster 1 and hirer 1 before the listed and unlisted addresses are tried.
        host.syncPlugin("ipPluginSyncData", "all", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"plugin\"}");
        assertDoesNotThrow(() -> call(appCode, "10.0.0.2"));
        assertThrows(AbilityException.class, () -> call(appCode, "10.0.0.3"));
    }

    @Test
    void ipMatchRules() throws Exception {
        String appCode = appWithList("10.0.0.1", 1);
        // Incremental sync scoped by `primaryId` 4.
        host.syncPlugin("ipPluginSyncData", "increment", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"plugin\",\"primaryId\":4}");
        // whole entries only, an app without a list is refused, and so is a request without an app
        assertThrows(AbilityException.class, () -> call(appCode, "10.0.0.10"));
        assertThrows(AbilityException.class, () -> call("no-such-app", "10.0.0.1"));
        assertThrows(AbilityException.class, () -> host.runPlugin("ipPluginService", "{\"plugins\":[{\"pluginType\":\"ip\",\"pluginId\":4}],\"fromIp\":\"1.1.1.1\"}"));
        // Sets the current user for the direct service calls below.
        UserHolder.setUserId("1");
        SaveExtIpReqBO bad = new SaveExtIpReqBO();
        bad.setAppCode(appCode);
        bad.setClusterId(1L);
        bad.setIpWhileList("10.0.0.1,10.0.0");
        // The app already has a list on cluster 1, yet the format error is what comes back. So the
        // malformed second entry is reported ahead of the duplicate rule.
        assertEquals("ip格式错误", assertThrows(ZTBusinessException.class, () -> abilityPluginExtIpService.addPluginExt(bad)).getMessage());
        bad.setIpWhileList("10.0.0.5");
        // With a well-formed address, the same request now fails on the existing list for this app
        // and cluster.
        assertEquals("当前应用下当前集群已配置白名单！", assertThrows(ZTBusinessException.class, () -> abilityPluginExtIpService.addPluginExt(bad)).getMessage());
    }
}
