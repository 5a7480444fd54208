/*
 * Tests the priority plugin: binding an ability and setting its priority through a handler and the
 * portal form endpoint, export, sync to the gateway, and the gateway's check of resource usage.
 * bindPriority chains the handler add, the form lookup, the update endpoint and an ability-level
 * sync, so every gateway run reads a synced row. Ids come from uid(), so bindings from different
 * tests or runs never share rows. runAt mocks SystemMap's status for a single gateway run. The run
 * passes or throws depending on usage against the priority: priority 0 allows up to 60 percent and
 * priority 1 up to 80.
 */
package com.quanovio.plugin.pluginjobs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.config.system.SystemMap;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.service.PrioritySyncDataService;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;

/** The priority plugin, admin half (014) and gateway half (016, congestion thresholds 60/80). */
class PriorityPluginTest extends PluginJobSupport {

    /**
     * Called directly, so syncLevelsAndSyncError checks the service's level handling without HTTP.
     */
    @Autowired
    private PrioritySyncDataService prioritySyncDataService;

    /** A bound ability whose priority is set through the binding form, synced to the gateway; its deploy id. */
    private long bindPriority(long pluginId, int priority) throws Exception {
        long deployId = bind(pluginId, "priority", uid(), "R001");
        UserHolder.setUserId("1");
        // handleAdd creates the priority row with priority 0, which the form lookup below
        // confirms.
        host.callHandler("priority", "ability", "handleAdd", JSON.toJSONString(Map.of("abilityPluginDeployId", deployId)), null);
        // The handler's data is a bean, so JSON.toJSON turns it into a JSONObject before its
        // fields are read.
        JSONObject form = (JSONObject) JSON.toJSON(host.callHandler("priority", "ability", "handleGetAbilityPlugin",
                JSON.toJSONString(Map.of("abilityPluginDeployId", deployId)), null).getData());
        assertEquals("0", form.getJSONObject("jsonMap").getString("priority"));
        assertEquals("/ability/updatePluginPriority", form.getString("url"));
        JSONObject end = post("/ability/updatePluginPriority", Map.of("priority", priority, "abilityPluginDeployIds", List.of(deployId)));
        assertEquals("end", end.getJSONObject("data").getString("nextStep"));
        // primaryId is the ability id read from the deploy row, so this sync pulls only this
        // ability's plugin data into the gateway.
        host.syncPlugin("priorityPluginSyncData", "ability", "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\",\"primaryId\":"
                + jdbc.queryForObject("SELECT ability_id FROM portal_ability_plugin_deploy WHERE ability_plugin_deploy_id = ?", Long.class, deployId) + "}");
        return deployId;
    }

    /** The gateway's run of the priority plugin at this resource usage (percent). */
    private void runAt(int usage, long pluginId, long deployId) {
        SystemMap.SystemStatus status = new SystemMap.SystemStatus();
        status.setResUsingRate(usage);
        // The static mock lives only inside try-with-resources, so SystemMap is real again as soon
        // as the run returns or throws.
        try (MockedStatic<SystemMap> systemMap = Mockito.mockStatic(SystemMap.class)) {
            systemMap.when(SystemMap::getSystemStatus).thenReturn(status);
            host.runPlugin("priorityPluginService", "{\"plugins\":[{\"pluginType\":\"priority\",\"pluginId\":" + pluginId + ",\"abilityPluginId\":" + deployId + "}]}");
        }
    }

    @Test
    void priorityBindingExportSyncAndGateway() throws Exception {
        long pluginId = uid();
        // Plugin 3 is an existing seed row named priority-plugin.
        assertEquals("priority-plugin", post("/plugin/priority/pluginInfo", Map.of("pluginId", 3)).getJSONObject("data").getString("pluginName"));
        long deployId = bindPriority(pluginId, 2);
        List<ExportBO> sheets = (List<ExportBO>) host.callHandler("priority", "export", "handleGetAbilityPlugin",
                JSON.toJSONString(Map.of("abilityPluginDeployIds", List.of(deployId))), null).getData();
        assertEquals("plugin_priority", sheets.get(0).getSheet().getSheetName());
        // Column index 2 of the first export row holds the priority, 2 here.
        assertEquals(2, sheets.get(0).getRows().get(0).get(2));
        JSONObject synced = post("/sync/priority/syncAllData", Map.of("clusterId", 1, "hirerId", 1, "firstLevel", "plugin", "secondLevel", "pluginExt"));
        assertEquals(2, synced.getJSONObject("data").getJSONArray("plugin_priority").stream()
                .map(JSONObject.class::cast).filter(r -> r.getLongValue("abilityPluginId") == deployId).findFirst().get().getIntValue("priority"));
        // At priority 2, even 90 percent usage lets the call through.
        assertDoesNotThrow(() -> runAt(90, pluginId, deployId));
        // The deploy id is passed as a Long, so the handler receives a Long and not a map.
        host.callHandler("priority", "ability", "handleDelete", String.valueOf(deployId), "java.lang.Long");
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM plugin_priority WHERE ability_plugin_deploy_id = ?", Integer.class, deployId));
    }

    @Test
    void congestionThresholds() throws Exception {
        long low = uid();
        long lowDeploy = bindPriority(low, 0);
        long medium = uid();
        long mediumDeploy = bindPriority(medium, 1);
        // Each threshold is inclusive: 60 passes and 61 throws for priority 0; 80 passes and 81
        // throws for priority 1.
        assertDoesNotThrow(() -> runAt(60, low, lowDeploy));
        assertThrows(AbilityException.class, () -> runAt(61, low, lowDeploy));
        assertDoesNotThrow(() -> runAt(80, medium, mediumDeploy));
        assertThrows(AbilityException.class, () -> runAt(81, medium, mediumDeploy));
        // subscribed but without a synced row
        assertThrows(AbilityException.class, () -> runAt(10, uid(), uid()));
    }

    @Test
    void syncLevelsAndSyncError() {
        SyncDataReqBO req = new SyncDataReqBO();
        req.setClusterId(1L);
        req.setHirerId(1L);
        req.setFirstLevel("plugin");
        req.setSecondLevel("plugin");
        // A plugin-level request on this service returns an empty map.
        assertEquals(Map.of(), prioritySyncDataService.syncAllData(req).getData());
        req.setFirstLevel("ability");
        // The error message ends with the unknown first level, "ability".
        assertEquals("同步模块错误:ability", assertThrows(ZTBusinessException.class, () -> prioritySyncDataService.syncAllData(req)).getMessage());
    }
}
