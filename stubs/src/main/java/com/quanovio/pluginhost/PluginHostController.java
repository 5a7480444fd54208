package com.quanovio.pluginhost;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the portal and gateway hosts, reachable over HTTP under /stub/host (see PluginHost):
 * answers the handler's RspBO, the request as the plugin left it (or the plugin's error code and
 * text), or "done" after a data pull.
 */
@RestController
@RequestMapping("/stub/host")
public class PluginHostController {

    private static final Logger log = LogManager.getLogger(PluginHostController.class);

    private final PluginHost pluginHost;

    public PluginHostController(PluginHost pluginHost) {
        this.pluginHost = pluginHost;
    }

    @PostMapping("/handler")
    public RspBO handler(@RequestParam String type, @RequestParam String position, @RequestParam String method,
                         @RequestParam(required = false) String argType, @RequestBody(required = false) String json) throws Exception {
        RspBO rspBO;
        try {
            rspBO = pluginHost.callHandler(type, position, method, json == null ? "null" : json, argType);
        } catch (ZTBusinessException e) {
            rspBO = RspBO.error(e.getMessage());
        }
        log.info("{}/{}/{} -> {}", type, position, method, rspBO);
        return rspBO;
    }

    @PostMapping("/plugin")
    public Map<String, Object> plugin(@RequestParam String bean, @RequestBody String request) {
        try {
            return pluginHost.runPlugin(bean, request);
        } catch (AbilityException e) {
            return Map.of("rspCode", e.codeMsg.getRspCode(), "rspDesc", e.codeMsg.getRspDesc());
        }
    }

    @PostMapping("/sync")
    public String sync(@RequestParam String bean, @RequestParam String kind, @RequestBody String syncData) throws Exception {
        pluginHost.syncPlugin(bean, kind, syncData);
        return "done";
    }
}
