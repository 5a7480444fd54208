/*
 * Drives the demo plugin three ways inside a full application started on a random port. Portal
 * handlers are called through PluginHost.callHandler, which takes the plugin name, an area
 * ("ability", "export", "abilityTest"), the handler method and a JSON or bare-value argument. The
 * screen controller is reached through MockMvc built from the web context. The gateway sync
 * endpoints are reached over real HTTP with TestRestTemplate. The two tests share only the
 * application context.
 */
package com.quanovio.plugin.host;

import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

/**
 * The demo admin plugin (004) as the portal calls it (handlers through the host stand-in) and
 * its controllers: the screen's through the program's MVC (without the security filters), the
 * gateways' sync endpoints over HTTP (open to gateways).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DemoAdminPluginTest {

    @Autowired
    private PluginHost pluginHost;

    @Autowired
    private WebApplicationContext webApplicationContext;

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void handlersAnswerThePortal() throws Exception {
        // Add and delete answer a plain true, and modify answers a step with nextStep "end";
        // handleDelete takes the bare id "1" rather than a JSON object.
        assertEquals(true, pluginHost.callHandler("demo", "ability", "handleAdd", "{\"abilityPluginDeployId\":1,\"pluginId\":1}", null).getData());
        assertEquals("end", ((AbilityPluginRspBO) pluginHost.callHandler("demo", "ability", "handleModify", "{}", null).getData()).getNextStep());
        assertEquals(true, pluginHost.callHandler("demo", "ability", "handleDelete", "1", null).getData());

        // The binding form answers nextStep "next", telling the portal to open the component at
        // url; the names come back in jsonMap and the deploy ids in paramMap, where JSON 1 arrives
        // as 1L.
        RspBO form = pluginHost.callHandler("demo", "ability", "handleGetAbilityPlugin",
                "{\"pluginName\":\"demo-plugin\",\"abilityName\":\"demo-ability\",\"abilityPluginDeployIds\":[1]}", null);
        AbilityPluginRspBO step = (AbilityPluginRspBO) form.getData();
        assertEquals("next", step.getNextStep());
        assertEquals("/ability/updateDemoPlugin", step.getUrl());
        assertEquals("demo-plugin-binding", step.getComponentType());
        assertEquals(Map.of("pluginName", "demo-plugin", "abilityName", "demo-ability"), step.getJsonMap());
        assertEquals(List.of(1L), step.getParamMap().get("abilityPluginDeployIds"));

        // For the demo plugin the export and header-info handlers answer an empty list and an
        // empty map.
        assertEquals(List.of(), pluginHost.callHandler("demo", "export", "handleGetAbilityPlugin", "{\"abilityPluginDeployIds\":[1]}", null).getData());
        assertEquals(Map.of(), pluginHost.callHandler("demo", "abilityTest", "handleHeadInfo", "{\"appCode\":\"app001\"}", null).getData());
    }

    @Test
    void controllersAnswerTheScreenAndTheGateways() throws Exception {
        // A MockMvc built straight from the context gets no filters unless they are added, so the
        // screen endpoint is reached without a login.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
        mvc.perform(post("/demo/XXX").contentType(MediaType.APPLICATION_JSON).content("{\"demoPluginId\":1}"))
                .andExpect(content().json("{\"code\":\"0\",\"data\":true}"));

        // The %s slot takes the first level; with "plugin" each of the three sync endpoints
        // answers code "0" and empty data, compared as exact text.
        String levels = "{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"%s\",\"secondLevel\":\"pluginExt\",\"primaryId\":1}";
        for (String sync : List.of("syncAllData", "syncIncrementData", "syncIncrementDataByAbility")) {
            assertEquals("{\"code\":\"0\",\"message\":\"成功\",\"data\":{}}", gatewayPost(sync, String.format(levels, "plugin")));
        }
        // an unknown level is the sync error: the program's exception resolver answers code "1"
        String error = gatewayPost("syncAllData", String.format(levels, "app"));
        assertTrue(error.contains("\"code\":\"1\""), error);
    }

    /**
     * Posts a JSON body to /sync/demo/<sync>; TestRestTemplate resolves the relative path against
     * the random port, and the raw body is returned so callers can compare exact text.
     */
    private String gatewayPost(String sync, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForObject("/sync/demo/" + sync, new HttpEntity<>(json, headers), String.class);
    }
}
