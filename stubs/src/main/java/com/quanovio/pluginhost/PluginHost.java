package com.quanovio.pluginhost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.abilitycommon.plugin.PluginB;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the two programs that host the plugins: what the platform's portal does to an
 * admin-side handler (find it by plugin type and extension point, call one of its methods) and what
 * its gateway does to a runtime plugin (run it on a request; pull its data from the admin side).
 *
 * Handler input (JSON): handleGetAbilityPlugin takes an AbilityPluginReqBO; handleGetInfo none; the
 * other methods an object as a Map, a number as Long, a text as String, or the JSON read as argType.
 *
 * Gateway request (JSON): {"ability":{abilityId,abilityName,abilityEname,abilityVersion,appCodeSource},
 * "plugins":[{pluginType,pluginId,abilityPluginId,abilityId}], "app":{appId,appCode},
 * "region":{regionId,regionCode,regionType}, "clusterId":1, "headers":{...}, "body":{...} or text,
 * "fromIp":"...", "response":"..." (the supplier's answer, for the after step of a PluginC)}.
 */
@Component
public class PluginHost {

    private final PluginService pluginService;

    private final ApplicationContext applicationContext;

    public PluginHost(PluginService pluginService, ApplicationContext applicationContext) {
        this.pluginService = pluginService;
        this.applicationContext = applicationContext;
    }

    /**
     * The portal's call: handler of (pluginType, position code) → method(input).
     */
    public RspBO callHandler(String pluginType, String position, String method, String json, String argType) throws Exception {
        AbstractPluginHandler handler = pluginService.getHandler(pluginType, position);
        if (handler == null) {
            return RspBO.error("插件" + pluginType + "在" + position + "没有处理器");
        }
        try {
            switch (method) {
                case "handleGetInfo":
                    return handler.handleGetInfo();
                case "handleGetAbilityPlugin":
                    return handler.handleGetAbilityPlugin(JSON.parseObject(json, AbilityPluginReqBO.class));
                default:
                    Object arg = argType == null || argType.isEmpty() ? JSON.parse(json) : JSON.parseObject(json, Class.forName(argType));
                    arg = arg instanceof Integer ? Long.valueOf((Integer) arg) : arg;
                    return (RspBO) AbstractPluginHandler.class.getMethod(method, Object.class).invoke(handler, arg);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * The gateway's run of a plugin bean on a request; answers the request as the plugin left it.
     */
    public Map<String, Object> runPlugin(String beanName, String requestJson) {
        Object plugin = applicationContext.getBean(beanName);
        JSONObject request = JSON.parseObject(requestJson);
        MsgContext msgContext = new MsgContext();
        JSONObject ability = request.getJSONObject("ability");
        if (ability != null) {
            msgContext.getEsbAbility().setAbilityId(ability.getLong("abilityId"));
            msgContext.getEsbAbility().setAbilityName(ability.getString("abilityName"));
            msgContext.getEsbAbility().setAbilityEname(ability.getString("abilityEname"));
            msgContext.getEsbAbility().setAbilityVersion(ability.getString("abilityVersion"));
            msgContext.getEsbAbility().setAppCodeSource(ability.getInteger("appCodeSource"));
        }
        if (request.containsKey("plugins")) {
            JSONArray plugins = request.getJSONArray("plugins");
            msgContext.getEsbAbility().setAbilityPluginBOList(plugins == null ? null : plugins.toJavaList(AbilityPluginBO.class));
        }
        msgContext.getSelfDefHeader().setApp(request.getObject("app", AppBO.class));
        msgContext.getSelfDefHeader().setRegionBO(request.getObject("region", RegionBO.class));
        msgContext.getSelfDefHeader().setClusterId(request.getLong("clusterId"));
        if (request.containsKey("headers")) {
            request.getJSONObject("headers").forEach((k, v) -> msgContext.getTlogReqHeader().getHeadersMap().put(k, String.valueOf(v)));
        }
        Object body = request.get("body");
        if (body != null) {
            String text = body instanceof String ? (String) body : JSON.toJSONString(body);
            msgContext.getTlogReqHeader().setReqData(text.getBytes(StandardCharsets.UTF_8));
        }
        msgContext.getTlogReqHeader().setFromIp(request.getString("fromIp"));

        if (plugin instanceof PluginA) {
            ((PluginA) plugin).doService(msgContext);
        } else if (plugin instanceof PluginB) {
            ((PluginB) plugin).doService(msgContext);
        } else if (plugin instanceof PluginC) {
            ((PluginC) plugin).doService(msgContext);
            if (request.containsKey("response")) {
                msgContext.getTlogRspHeader().setRspDataString(request.getString("response"));
                ((PluginC) plugin).doAfterService(msgContext);
            }
        } else {
            throw new IllegalArgumentException(beanName + "不是网关插件");
        }

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("headers", msgContext.getTlogReqHeader().getHeadersMap());
        byte[] reqData = msgContext.getTlogReqHeader().getReqData();
        result.put("body", reqData == null ? null : new String(reqData, StandardCharsets.UTF_8));
        result.put("region", msgContext.getSelfDefHeader().getRegionBO());
        result.put("selfDefMap", msgContext.getSelfDefHeader().getSelfDefMap());
        result.put("isAddToken", msgContext.getIsAddToken());
        result.put("plugins", msgContext.getEsbAbility().getAbilityPluginBOList());
        result.put("response", msgContext.getTlogRspHeader().getRspDataString());
        return result;
    }

    /**
     * The gateway's data pull of a plugin (kind all, increment or ability).
     */
    public void syncPlugin(String beanName, String kind, String syncDataJson) throws Exception {
        PluginSyncData syncData = applicationContext.getBean(beanName, PluginSyncData.class);
        SyncDataBO syncDataBO = JSON.parseObject(syncDataJson, SyncDataBO.class);
        switch (kind) {
            case "all":
                syncData.syncAll(List.of(syncDataBO));
                break;
            case "increment":
                syncData.syncIncrement(List.of(syncDataBO));
                break;
            case "ability":
                syncData.syncIncrementByAbilityId(syncDataBO);
                break;
            default:
                throw new IllegalArgumentException("kind: all, increment or ability");
        }
    }
}
