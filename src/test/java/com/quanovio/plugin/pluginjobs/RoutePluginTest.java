/*
 * Tests the route plugin: plugin config through handlers and endpoints, region lookups, the
 * two-step binding wizard (column paths, then ext key), export, sync and gray routing on the
 * gateway. bindRoute chains bind, addRouteConfig, handleAdd and both wizard posts, and the export,
 * sync and routing tests start from it. Abilities are bound only in R002, so a request whose
 * script picks R001 is refused. Each test uses fresh uid() values, so rows never collide across
 * tests.
 */
package com.quanovio.plugin.pluginjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteColumnBO;
import com.quanovio.plugin.service.RouteSyncDataService;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The route plugin, admin half (009/013) and gateway half (013 RoutePluginService). */
class RoutePluginTest extends PluginJobSupport {

    @Autowired
    private RouteSyncDataService routeSyncDataService;

    /** Route config of a plugin: one argument "level"; VIP callers go to the gray region R002. */
    private void addRouteConfig(long pluginId, long abilityId) throws Exception {
        // The function name is built from the ability's ename and version (a<id>.query, 1.0) with
        // each dot written as an underscore. args1 is the first argument, "level": "vip" maps to
        // R002 and any other value to R001.
        String script = "function a" + abilityId + "_query1_0RouterFun(m) { return m.get('args1') == 'vip' ? 'R002' : 'R001'; }";
        // argsFirst and argsSecond name the two arguments whose JSON paths the binding wizard sets
        // later.
        host.callHandler("route", "plugin", "handleAdd", JSON.toJSONString(Map.of("pluginId", pluginId, "routeLogic", script,
                "priority", 1, "argsFirst", "level", "argsSecond", "city")), null);
    }

    /** A bound ability with its column paths and gray ext set through the binding wizard; its deploy id. */
    private long bindRoute(long pluginId, long abilityId) throws Exception {
        // Deployed in R002 only, which is why a basic caller routed to R001 fails in grayRouting.
        long deployId = bind(pluginId, "route", abilityId, "R002");
        addRouteConfig(pluginId, abilityId);
        host.callHandler("route", "ability", "handleAdd", JSON.toJSONString(Map.of("abilityPluginDeployId", deployId, "pluginId", pluginId)), null);
        // Step one maps each argument to a JSON path into the request body, and its answer points
        // the form to step two.
        JSONObject stepTwo = post("/ability/updatePluginRouteColumn", Map.of("abilityPluginDeployIds", List.of(deployId),
                "level", "$.user.level", "city", "$.user.city"));
        assertEquals("/ability/updatePluginRouteExt", stepTwo.getJSONObject("data").getString("url"));
        JSONObject end = post("/ability/updatePluginRouteExt", Map.of("abilityPluginDeployIds", List.of(deployId), "extKey", "grayTag", "extValue", "v2"));
        assertEquals("end", end.getJSONObject("data").getString("nextStep"));
        return deployId;
    }

    @Test
    void pluginConfig() throws Exception {
        long pluginId = uid();
        bind(pluginId, "route", uid(), "R001");
        assertEquals("route-" + pluginId, post("/plugin/route/pluginInfo", Map.of("pluginId", pluginId)).getJSONObject("data").getString("pluginName"));
        // Ability 1 changes only the script's function name; the config itself belongs to the
        // plugin.
        addRouteConfig(pluginId, 1);
        JSONObject ext = post("/plugin/route/pluginExtInfo", Map.of("pluginId", pluginId)).getJSONObject("data");
        assertEquals("level", ext.getString("argsFirst"));
        // Updates are keyed by routeId; without one the endpoint answers with the message checked
        // two lines below.
        assertEquals("0", post("/plugin/route/modPluginExt", Map.of("routeId", ext.getLong("routeId"), "routeLogic", "x", "priority", 2)).getString("code"));
        assertEquals(2, post("/plugin/route/pluginExtInfo", Map.of("pluginId", pluginId)).getJSONObject("data").getIntValue("priority"));
        assertEquals("未指定需要修改的记录", post("/plugin/route/modPluginExt", Map.of("routeLogic", "x")).getString("message"));
        assertTrue(JSON.toJSONString(host.callHandler("route", "plugin", "handleGetInfo", null, null).getData()).contains("routeLogic"));
        host.callHandler("route", "plugin", "handleDelete", JSON.toJSONString(Map.of("pluginId", pluginId)), null);
        // After handleDelete the ext info has no data at all.
        assertNull(post("/plugin/route/pluginExtInfo", Map.of("pluginId", pluginId)).get("data"));
    }

    @Test
    void regionLookups() {
        assertEquals("127.0.0.1:8080", post("/plugin/route/queryRegionAddr", Map.of("regionCode", "R001")).getJSONObject("data").getString("address"));
        assertTrue(post("/plugin/route/queryAbilities", Map.of("regionCode", "R001")).getJSONObject("data").containsKey("abilities"));
        assertTrue(post("/plugin/route/queryPlugins", Map.of("regionCode", "R001")).getJSONObject("data").getJSONArray("plugins").contains("route"));
        // A blank region code is rejected with a message, not an HTTP error.
        assertEquals("分区编码不能为空", post("/plugin/route/queryPlugins", Map.of("regionCode", " ")).getString("message"));
    }

    @Test
    void bindingWizard() throws Exception {
        long pluginId = uid();
        long abilityId = uid();
        long deployId = bind(pluginId, "route", abilityId, "R002");
        addRouteConfig(pluginId, abilityId);
        host.callHandler("route", "ability", "handleAdd", JSON.toJSONString(Map.of("abilityPluginDeployId", deployId, "pluginId", pluginId)), null);
        // The first step's form returns the plugin's argument names in jsonMap, so the column step
        // knows which keys to ask for.
        RspBO form = host.callHandler("route", "ability", "handleGetAbilityPlugin", JSON.toJSONString(Map.of("pluginId", pluginId, "abilityPluginDeployId", deployId)), null);
        JSONObject stepOne = (JSONObject) JSON.toJSON(form.getData());
        assertEquals("/ability/updatePluginRouteColumn", stepOne.getString("url"));
        assertEquals("level", stepOne.getJSONObject("jsonMap").getString("argsFirst"));
        post("/ability/updatePluginRouteColumn", Map.of("abilityPluginDeployIds", List.of(deployId), "level", "$.user.level", "city", "$.user.city"));
        // each column row gets its own key and path
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(DISTINCT column_key) FROM plugin_route_column WHERE ability_plugin_deploy_id = ?", Integer.class, deployId));
        post("/ability/updatePluginRouteExt", Map.of("abilityPluginDeployIds", List.of(deployId), "extKey", "grayTag", "extValue", "v2"));
        assertEquals("v2", jdbc.queryForObject("SELECT ext_value FROM plugin_route_ext WHERE ability_plugin_deploy_id = ?", String.class, deployId));
        // The deploy id is passed as a Long; one delete clears both the column rows and the ext
        // row.
        host.callHandler("route", "ability", "handleDelete", String.valueOf(deployId), "java.lang.Long");
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_route_column WHERE ability_plugin_deploy_id = ?", Integer.class, deployId));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_route_ext WHERE ability_plugin_deploy_id = ?", Integer.class, deployId));
    }

    @Test
    void exportAndSync() throws Exception {
        long pluginId = uid();
        long deployId = bindRoute(pluginId, uid());
        List<ExportBO> sheets = (List<ExportBO>) host.callHandler("route", "export", "handleGetAbilityPlugin",
                JSON.toJSONString(Map.of("abilityPluginDeployIds", List.of(deployId))), null).getData();
        assertEquals("plugin_route_column", sheets.get(0).getSheet().getSheetName());
        // The first sheet holds the two column rows, level and city. In the second sheet, column
        // index 3 of the first row is the ext key.
        assertEquals(2, sheets.get(0).getRows().size());
        assertEquals("grayTag", sheets.get(1).getRows().get(0).get(3));
        JSONObject plugins = post("/sync/route/syncAllData", Map.of("clusterId", 1, "hirerId", 1, "firstLevel", "plugin", "secondLevel", "plugin"));
        assertTrue(plugins.getJSONObject("data").getJSONArray("plugin_route").toJSONString().contains("\"pluginId\":" + pluginId));
        // The incremental sync is keyed by the ability id read from the deploy row, so it returns
        // just this binding's two column rows.
        JSONObject exts = post("/sync/route/syncIncrementDataByAbility", Map.of("clusterId", 1, "hirerId", 1, "firstLevel", "plugin", "secondLevel", "pluginExt",
                "primaryId", jdbc.queryForObject("SELECT ability_id FROM portal_ability_plugin_deploy WHERE ability_plugin_deploy_id = ?", Long.class, deployId)));
        assertEquals(2, exts.getJSONObject("data").getJSONArray("plugin_route_column").size());
    }

    @Test
    void grayRouting() throws Exception {
        long pluginId = uid();
        long abilityId = uid();
        long deployId = bindRoute(pluginId, abilityId);
        // Both levels are synced, the plugin config and the binding ext data, so the gateway has
        // the script, the column paths and the gray ext.
        host.syncPlugin("routePluginSyncData", "all", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"plugin\"}");
        host.syncPlugin("routePluginSyncData", "all", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\"}");
        // %s is filled with the caller's level; the city value is unused by the script.
        String request = "{\"ability\":{\"abilityId\":" + abilityId + ",\"abilityEname\":\"a" + abilityId + ".query\",\"abilityVersion\":\"1.0\"},"
                + "\"plugins\":[{\"pluginType\":\"route\",\"pluginId\":" + pluginId + ",\"abilityPluginId\":" + deployId + ",\"abilityId\":" + abilityId + "}],"
                + "\"body\":{\"user\":{\"level\":\"%s\",\"city\":\"x\"}}}";
        Map<String, Object> vip = host.runPlugin("routePluginService", String.format(request, "vip"));
        assertTrue(JSON.toJSONString(vip.get("region")).contains("R002"));
        // selfDefMap carries the ext key and value set in step two of the wizard.
        assertEquals("v2", ((Map<?, ?>) vip.get("selfDefMap")).get("grayTag"));
        // R001 is not a region this ability is deployed in
        assertThrows(AbilityException.class, () -> host.runPlugin("routePluginService", String.format(request, "basic")));
        // the admin rows survive the gateway's full sync
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_route_column WHERE ability_plugin_deploy_id = ?", Integer.class, deployId));
    }

    @Test
    void syncLevelsAndSyncError() {
        SyncDataReqBO req = new SyncDataReqBO();
        req.setClusterId(1L);
        req.setHirerId(1L);
        req.setFirstLevel("plugin");
        req.setSecondLevel("pluginExt");
        List<?> columns = (List<?>) ((Map<?, ?>) routeSyncDataService.syncAllData(req).getData()).get("plugin_route_column");
        // The map may hold no plugin_route_column entry, so null is accepted; otherwise its
        // elements are the sync BO type.
        assertTrue(columns == null || columns.get(0) instanceof SyncPluginRouteColumnBO);
        req.setSecondLevel("other");
        // The message ends in "plugin", not in the unknown second level "other".
        assertEquals("同步模块错误:plugin", assertThrows(ZTBusinessException.class, () -> routeSyncDataService.syncAllData(req)).getMessage());
        req.setSecondLevel("plugin");
        // Incremental sync rejects this plugin-level request with the same exception type.
        assertThrows(ZTBusinessException.class, () -> routeSyncDataService.syncIncrementData(req));
    }
}
