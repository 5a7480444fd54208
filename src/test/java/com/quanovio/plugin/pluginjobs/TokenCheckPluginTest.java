/*
 * Runs two token plugins end to end: each test gets a token (ZSCheck from the injected service,
 * GSCheck from the HTTP route), then runs the plugin with it through check. A matching token must
 * pass, and an unknown or mismatched one must raise AbilityException. The other assertions pin the
 * error answers of the issuing service and routes.
 */
package com.quanovio.plugin.pluginjobs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.plugin.bo.ZSCheckPluginAccessTokenReq;
import com.quanovio.plugin.bo.ZSCheckPluginResultData;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.service.ZSCheckPluginAccessTokenService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** The ZSCheck (008/010) and GSCheck (022/031) token plugins, for the seeded app app001 (secret001) of cluster 1. */
class TokenCheckPluginTest extends PluginJobSupport {

    @Autowired
    private ZSCheckPluginAccessTokenService zsCheckPluginAccessTokenService;

    /**
     * Builds an envelope naming one plugin type; body is spliced in as raw JSON text, so callers
     * must pass a complete JSON object.
     */
    private void check(String bean, String type, String body) {
        host.runPlugin(bean, "{\"plugins\":[{\"pluginType\":\"" + type + "\"}],\"body\":" + body + "}");
    }

    @Test
    void zsCheck() throws Exception {
        // the route answers with the request body it was given
        JSONObject echo = post("/plugin/zs/gyssc/token", Map.of("username", "app001"));
        assertFalse(echo.getBooleanValue("success"));
        assertTrue(echo.getString("desc").contains("app001"));
        ZSCheckPluginAccessTokenReq req = new ZSCheckPluginAccessTokenReq();
        req.setUsername("app001");
        req.setTimestamp("20260101120000");
        // The sign is the MD5 of username, secret, timestamp and secret joined in that order.
        req.setSign(MD5Util.md5("app001secret001" + req.getTimestamp() + "secret001"));
        // block() waits for the service's reactive result so the token can be read synchronously.
        ZSCheckPluginResultData issued = zsCheckPluginAccessTokenService.accessToken(req).block();
        assertTrue(issued.getSuccess());
        assertDoesNotThrow(() -> check("ZSCheckPluginService", "ZSCheck", "{\"token\":\"" + issued.getAccess_token() + "\"}"));
        assertThrows(AbilityException.class, () -> check("ZSCheckPluginService", "ZSCheck", "{\"token\":\"unknown\"}"));
        // Any other sign makes the service answer with its invalid-application desc rather than
        // throw.
        req.setSign("bad");
        assertEquals("应用不合法", zsCheckPluginAccessTokenService.accessToken(req).block().getDesc());
    }

    @Test
    void gsCheck() {
        // A fresh supplier code per run, because the plugin later checks the token against the
        // supplier it was issued for.
        String supplier = "S" + uid();
        // The route takes the app secret as its MD5, not in plain text.
        String secret = MD5Util.md5("secret001");
        JSONObject issued = post("/plugin/cs/accessToken", Map.of("supplierCode", supplier, "appKey", "app001", "appSecret", secret));
        assertEquals("00", issued.getString("resultCode"));
        assertEquals(32, issued.getString("accessToken").length());
        assertEquals("02", post("/plugin/cs/api/accessToken", Map.of("supplierCode", "S1", "appKey", "app001")).getString("resultCode"));
        assertEquals("请求体为空", JSON.parseObject(rest.postForObject("/plugin/cs/accessToken", null, String.class)).getString("resultMsg"));
        // call serializes List.of() as an empty JSON array, which this route answers with 02,
        // unlike a missing body.
        assertEquals("02", JSON.parseObject(SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/cs/accessToken", null, List.of()).getBody()).getString("resultCode"));
        assertEquals("99", post("/plugin/cs/api/accessToken", Map.of("supplierCode", "S1", "appKey", "app001", "appSecret", "x")).getString("resultCode"));
        assertEquals("99", post("/plugin/cs/accessToken", Map.of("supplierCode", "S1", "appKey", "nobody", "appSecret", secret)).getString("resultCode"));
        String token = issued.getString("accessToken");
        assertDoesNotThrow(() -> check("GSCheckPluginService", "GSCheck", "{\"token\":\"" + token + "\",\"supplierCode\":\"" + supplier + "\"}"));
        // The same token with another supplierCode is refused.
        assertThrows(AbilityException.class, () -> check("GSCheckPluginService", "GSCheck", "{\"token\":\"" + token + "\",\"supplierCode\":\"S2\"}"));
    }
}
