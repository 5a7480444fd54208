package com.quanovio.plugin.host;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.controller.DemoPluginSyncController;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

/**
 * J5: the demo admin plugin (004) as the portal calls it (handlers through the host stand-in) and
 * its controllers (dispatched by the program's MVC, without the security filters).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DemoAdminPluginTest {

    @Autowired
    private PluginHost pluginHost;

    @Autowired
    private WebApplicationContext webApplicationContext;

    @Autowired
    private DemoPluginSyncController demoPluginSyncController;

    @Test
    void handlersAnswerThePortal() throws Exception {
        assertEquals(true, pluginHost.callHandler("demo", "ability", "handleAdd", "{\"abilityPluginDeployId\":1,\"pluginId\":1}", null).getData());
        assertEquals("end", ((AbilityPluginRspBO) pluginHost.callHandler("demo", "ability", "handleModify", "{}", null).getData()).getNextStep());
        assertEquals(true, pluginHost.callHandler("demo", "ability", "handleDelete", "1", null).getData());

        RspBO form = pluginHost.callHandler("demo", "ability", "handleGetAbilityPlugin",
                "{\"pluginName\":\"demo-plugin\",\"abilityName\":\"demo-ability\",\"abilityPluginDeployIds\":[1]}", null);
        AbilityPluginRspBO step = (AbilityPluginRspBO) form.getData();
        assertEquals("next", step.getNextStep());
        assertEquals("/ability/updateDemoPlugin", step.getUrl());
        assertEquals("demo-plugin-binding", step.getComponentType());
        assertEquals(Map.of("pluginName", "demo-plugin", "abilityName", "demo-ability"), step.getJsonMap());
        assertEquals(List.of(1L), step.getParamMap().get("abilityPluginDeployIds"));

        assertEquals(List.of(), pluginHost.callHandler("demo", "export", "handleGetAbilityPlugin", "{\"abilityPluginDeployIds\":[1]}", null).getData());
        assertEquals(Map.of(), pluginHost.callHandler("demo", "abilityTest", "handleHeadInfo", "{\"appCode\":\"app001\"}", null).getData());
    }

    @Test
    void controllersAnswerTheScreenAndTheGateways() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
        mvc.perform(post("/demo/XXX").contentType(MediaType.APPLICATION_JSON).content("{\"demoPluginId\":1}"))
                .andExpect(content().json("{\"code\":\"0\",\"data\":true}"));
        for (String sync : List.of("syncAllData", "syncIncrementData", "syncIncrementDataByAbility")) {
            mvc.perform(post("/sync/demo/" + sync).contentType(MediaType.APPLICATION_JSON)
                            .content("{\"clusterId\":1,\"hirerId\":1,\"firstLevel\":\"plugin\",\"secondLevel\":\"pluginExt\",\"primaryId\":1}"))
                    .andExpect(content().json("{\"code\":\"0\",\"data\":{}}"));
        }

        SyncDataReqBO wrong = new SyncDataReqBO();
        wrong.setClusterId(1L);
        wrong.setHirerId(1L);
        wrong.setFirstLevel("ability");
        wrong.setSecondLevel("plugin");
        assertEquals("同步模块错误:ability",
                assertThrows(ZTBusinessException.class, () -> demoPluginSyncController.updatePluginToken(wrong)).getMessage());
        wrong.setFirstLevel(null);
        assertEquals("参数错误:firstLevel",
                assertThrows(ZTBusinessException.class, () -> demoPluginSyncController.updatePluginToken(wrong)).getMessage());
    }
}
