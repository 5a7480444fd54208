/*
 * Runs the demo gateway plugin through PluginHost.runPlugin on a request whose plugins array is
 * filled into a fixed template. A second test pulls the demo data from the admin side with
 * PluginHost.syncPlugin.
 */
package com.quanovio.plugin.host;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.pluginhost.PluginHost;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The demo gateway plugin (015) run by the gateway stand-in on a request, and its data pull
 * from the admin side of the running program.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DemoGatewayPluginTest {

    /**
     * Template of a gateway request: %s receives the plugins array, while headers and body are
     * fixed so the plugin's output can be compared against them.
     */
    private static final String REQUEST = "{\"ability\":{\"abilityId\":1,\"abilityEname\":\"demo.query\",\"abilityVersion\":\"1.0\"},"
            + "\"plugins\":%s,\"app\":{\"appCode\":\"app001\"},\"region\":{\"regionCode\":\"R001\"},\"clusterId\":1,"
            + "\"headers\":{\"h\":\"v\"},\"body\":{\"a\":1},\"fromIp\":\"127.0.0.1\"}";

    @Autowired
    private PluginHost pluginHost;

    @Test
    void gatewayRunsThePluginOnARequest() {
        // With one DEMO entry the result carries the body serialized back to JSON text and the
        // headers as a map.
        Map<String, Object> result = pluginHost.runPlugin("demoPluginService",
                String.format(REQUEST, "[{\"pluginType\":\"DEMO\",\"pluginId\":1,\"abilityPluginId\":1,\"abilityId\":1}]"));
        assertEquals("{\"a\":1}", result.get("body"));
        assertEquals(Map.of("h", "v"), result.get("headers"));

        // Passing "null" as the plugins value makes the run fail; the error description starts
        // with a fixed prefix naming the service class.
        AbilityException error = assertThrows(AbilityException.class, () -> pluginHost.runPlugin("demoPluginService", String.format(REQUEST, "null")));
        assertTrue(error.codeMsg.getRspDesc().startsWith("插件执行失败:DemoPluginService >>> "), error.codeMsg.getRspDesc());
    }

    @Test
    void gatewayPullsTheDemoDataFromTheAdminSide() {
        // A full ("all") pull at the plugin first level; the test only requires that it completes
        // without an exception.
        assertDoesNotThrow(() -> pluginHost.syncPlugin("demoPluginSyncData", "all",
                "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\"}"));
    }
}
