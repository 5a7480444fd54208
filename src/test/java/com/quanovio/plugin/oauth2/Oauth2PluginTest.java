/*
 * Calls the oauth2 plugin's handlers through PluginHost.callHandler, fetches its plugin info over
 * HTTP with a demo login, and runs the client-user service directly after setting a user id on
 * UserHolder. Token requests come from tokenRequest, which formats a time, derives an SM4 key from
 * its digits and encrypts the secret and password with that key. The key depends only on the
 * timestamp string sent in the same request. The lifecycle test keeps one user through add, token,
 * list, password change, check-out, check-in and delete, so its steps depend on their order.
 */
package com.quanovio.plugin.oauth2;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.alibaba.fastjson.JSON;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.model.bo.req.AbilityProvideOauth2ReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2ModifyUserReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2addUserReqBo;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBo;
import com.quanovio.plugin.model.bo.rsp.AbilityProvideOauth2RspBo;
import com.quanovio.plugin.model.bo.rsp.Oauth2addUserRspBo;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBo;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.quanovio.plugin.service.Oauth2PluginUserService;
import com.quanovio.pluginhost.PluginHost;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import io.jsonwebtoken.Jwts;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The oauth2 plugin's handlers (027) through the portal stand-in, its plugin info over HTTP, and the OAuth2
 * client-user service called as the portal calls it (a signed-in user on the calling thread).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Oauth2PluginTest {

    @Autowired
    private PluginHost pluginHost;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private Oauth2PluginUserService userService;

    @Autowired
    private CacheClient cacheClient;

    @Test
    void bindingHandlersTestHeadersAndPluginInfo() throws Exception {
        for (String method : new String[]{"handleAdd", "handleModify", "handleDelete"}) {
            // Each binding handler (add, modify, delete) is expected to return Boolean.TRUE for
            // deploy id 6.
            assertEquals(Boolean.TRUE, pluginHost.callHandler("oauth2", "ability", method, "{\"abilityPluginDeployId\":6}", null).getData());
        }
        RspBO<?> form = pluginHost.callHandler("oauth2", "ability", "handleGetAbilityPlugin", "{\"abilityPluginDeployId\":6}", null);
        assertEquals("end", ((AbilityPluginRspBO) form.getData()).getNextStep());

        Map<?, ?> head = (Map<?, ?>) pluginHost.callHandler("oauth2", "abilityTest", "handleHeadInfo", "{\"appCode\":\"app001\",\"abilityPluginId\":\"6\"}", null).getData();
        // transId must be exactly 23 digits, and accessToken comes back as an empty string here.
        assertTrue(head.get("transId").toString().matches("\\d{23}"));
        assertEquals("", head.get("accessToken"));
        // Without appCode the head-info handler must throw ZTBusinessException rather than return
        // data.
        assertThrows(ZTBusinessException.class, () -> pluginHost.callHandler("oauth2", "abilityTest", "handleHeadInfo", "{\"abilityPluginId\":\"6\"}", null));

        String info = SecurityJobsTest.call(rest, HttpMethod.POST, "/plugin/oauth2/pluginInfo", SecurityJobsTest.loginDemo(rest), Map.of("pluginId", 6)).getBody();
        assertEquals("oauth2", JSON.parseObject(info).getJSONObject("data").getString("pluginType"), info);
    }

    @Test
    void clientUserLifecycle() {
        // The service takes the caller from UserHolder on the current thread, so the id is set
        // before any call.
        UserHolder.setUserId("3001");
        // nanoTime makes the name new on each run, because a second add with the same name is
        // expected to fail.
        String name = "oauth-user-" + System.nanoTime();
        Oauth2addUserReqBo add = new Oauth2addUserReqBo();
        add.setUsername(name);
        add.setClientId(name);
        add.setClusterId(1L);
        add.setPassword("Pass@1");
        Oauth2addUserRspBo added = userService.addUser(add);
        assertTrue(added.getSuccess(), added.getResultMessage());
        // A successful add returns the generated client secret, which later verifies the JWT
        // signature and is sent, encrypted, in token requests.
        String secret = added.getResult();
        assertFalse(userService.addUser(add).getSuccess());

        RefreshTokenRspBo token = userService.accessToken(tokenRequest(name, secret, "Pass@1", new Date()));
        assertTrue(token.getSuccess(), token.getResultMessage());
        String jwt = token.getResult().getAccess_token();
        // The token is a JWT signed with the client secret, with the username as subject; the
        // cache holds the same username under "atp-1-" plus the token.
        assertEquals(name, Jwts.parser().setSigningKey(secret).parseClaimsJws(jwt).getBody().getSubject());
        assertEquals(name, cacheClient.get("atp-1-" + jwt));
        assertFalse(userService.accessToken(tokenRequest(name, secret, "wrong", new Date())).getSuccess());

        AbilityProvideOauth2ReqBo query = new AbilityProvideOauth2ReqBo();
        query.setClientId(name);
        query.setPageNo(1);
        query.setPageSize(10);
        AbilityProvideOauth2RspBo row = userService.selectUserList(query).getData().getRows().get(0);
        // The expiry column is rendered as text ending in the fixed unit suffix.
        assertTrue(row.getAccessTokenExpiresIn().endsWith("(秒)"), row.getAccessTokenExpiresIn());
        assertEquals(name, row.getAppCode());

        Oauth2ModifyUserReqBo modify = new Oauth2ModifyUserReqBo();
        modify.setOauthId(row.getOauthId());
        modify.setOldPassword("Pass@1");
        modify.setNewPassword("Pass@2");
        assertTrue(userService.modifyUserPassword(modify).getSuccess());
        // Repeating the same change must throw, since Pass@1 is no longer the current password.
        assertThrows(ZTBusinessException.class, () -> userService.modifyUserPassword(modify));
        String latest = userService.accessToken(tokenRequest(name, secret, "Pass@2", new Date())).getResult().getAccess_token();

        // Delete is expected to answer code 1 before check-out and code 0 after it. Check-out also
        // removes the cached token and makes new token requests fail.
        assertEquals("1", userService.deleteUser(modify).getCode());
        userService.checkOut(modify);
        assertNull(cacheClient.get("atp-1-" + latest));
        assertFalse(userService.accessToken(tokenRequest(name, secret, "Pass@2", new Date())).getSuccess());
        // Check-in and check-out can be repeated; once the final delete succeeds, checkIn on the
        // removed user must throw.
        userService.checkIn(modify);
        userService.checkOut(modify);
        assertEquals("0", userService.deleteUser(modify).getCode());
        assertThrows(ZTBusinessException.class, () -> userService.checkIn(modify));
    }

    @Test
    void timestampOlderThanTheWindowIsRefusedEvenAcrossDays() {
        // (24 * 60 + 5) * 60_000 = 86,700,000 ms is one day and five minutes back, so the clock
        // time alone is only five minutes off. The refusal shows that the whole date counts.
        RefreshTokenRspBo token = userService.accessToken(tokenRequest("nobody", "secret", "pw", new Date(System.currentTimeMillis() - (24 * 60 + 5) * 60_000L)));
        assertEquals("时间戳已过期！", token.getResultMessage());
    }

    private static RefreshTokenReqBo tokenRequest(String name, String secret, String password, Date time) {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
        // The pattern yyyy-MM-dd HH:mm:ss gives 19 characters; dropping the two colons and the
        // space leaves 16 ASCII bytes, the 128-bit key size SM4 needs.
        SymmetricCrypto sm4 = SmUtil.sm4(timestamp.replace(":", "").replace(" ", "").getBytes(StandardCharsets.UTF_8));
        RefreshTokenReqBo req = new RefreshTokenReqBo();
        req.setUserName(name);
        req.setClientId(name);
        req.setTimestamp(timestamp);
        req.setClientSecret(sm4.encryptHex(secret));
        req.setUserPassword(sm4.encryptHex(password));
        return req;
    }
}
