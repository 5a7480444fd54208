/*
 * Drives the sign-in, token-check and permission endpoints over HTTP as the seeded users demo and
 * newbie, using call to send JSON with an optional auth-token header. Tests read verification
 * codes and counters straight from CacheClient and seed menu-code entries there, so they can skip
 * the picture and email steps and set up permission cases. Some tests then check the underlying
 * rules without HTTP: the filter is invoked directly, and Jwt is asked for token states. Tests
 * write to cache keys or rows of their own or restore what they change, so they do not depend on
 * each other's order.
 */
package com.quanovio.plugin.security;

import cn.hutool.core.date.DateUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.digest.DigestUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.jwt.Jwt;
import com.quanovio.plugin.security.jwt.TokenState;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sign-in, token check and permission endpoints over HTTP, as the seeded users demo and newbie; then the
 * rules they rest on (token states, lock counter, menu-code check).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class SecurityJobsTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private CacheClient cacheClient;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private TokenAuthenticationFilter tokenAuthenticationFilter;

    /** the password as the login page sends it: AES with login.originalKey, Base64 */
    static String encrypt(String password) {
        // The 16-byte key gives AES-128; the result must match what the server decrypts, or every
        // login here is refused.
        return SecureUtil.aes("1234567890123456".getBytes()).encryptBase64(password);
    }

    /**
     * Content-Type is always JSON and a null body is sent as "{}", so the server always gets a
     * JSON object; a List body becomes a JSON array. The token goes into auth-token only when
     * given.
     */
    public static ResponseEntity<String> call(TestRestTemplate rest, HttpMethod method, String url, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("auth-token", token);
        }
        return rest.exchange(url, method, new HttpEntity<>(body == null ? "{}" : JSON.toJSONString(body), headers), String.class);
    }

    /**
     * Sends a fixed picture code and no cacheCode; loginDemo relies on the running app accepting
     * this form and returning data.token.
     */
    static ResponseEntity<String> login(TestRestTemplate rest, String loginName, String password) {
        return call(rest, HttpMethod.POST, "/auth/users/signup/login", null,
                Map.of("loginName", loginName, "passWord", encrypt(password), "vfCode", "1111"));
    }

    /** logs in as the seeded user demo and gives the token */
    public static String loginDemo(TestRestTemplate rest) {
        return JSON.parseObject(login(rest, "demo", "Demo@123").getBody()).getJSONObject("data").getString("token");
    }

    /** a refused call: an error status, or the program's error answer {"code":"1",...} */
    public static void assertRefused(ResponseEntity<String> response) {
        // Passes on any of three outcomes: a non-2xx status, an empty body, or a body whose code
        // is "1"; the body is the failure message.
        assertTrue(!response.getStatusCode().is2xxSuccessful() || response.getBody() == null
                || "1".equals(JSON.parseObject(response.getBody()).getString("code")), response.getBody());
    }

    private JSONObject json(ResponseEntity<String> response) {
        // Checking the status first makes a failed call report its body instead of a parse error.
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        return JSON.parseObject(response.getBody());
    }

    @Test
    void pictureCodeThenLogin() {
        JSONObject vf = json(call(rest, HttpMethod.POST, "/auth/users/signup/getVfcode", null, null));
        assertEquals("0", vf.getString("code"));
        assertTrue(vf.getString("vfCodeImg").startsWith("data:image/png;base64,"));
        // Reads the expected code from the cache key picVfCode_ plus cacheCode instead of from the
        // image.
        String code = (String) cacheClient.get("picVfCode_" + vf.getString("cacheCode"));

        // Prefixing "x" guarantees the code differs from the stored one.
        ResponseEntity<String> wrongCode = call(rest, HttpMethod.POST, "/auth/users/signup/login", null, Map.of("loginName", "demo",
                "passWord", encrypt("Demo@123"), "vfCode", "x" + code, "cacheCode", vf.getString("cacheCode")));
        assertRefused(wrongCode);

        ResponseEntity<String> response = call(rest, HttpMethod.POST, "/auth/users/signup/login", null, Map.of("loginName", "demo",
                "passWord", encrypt("Demo@123"), "vfCode", code, "cacheCode", vf.getString("cacheCode")));
        JSONObject data = json(response).getJSONObject("data");
        assertEquals("0", data.getString("needChangePWD"));
        assertEquals("demo@example.com", data.getString("email"));
        // The token also comes back as a cookie for the whole site.
        assertTrue(response.getHeaders().get(HttpHeaders.SET_COOKIE).contains("auth-token=" + data.getString("token") + "; Path=/"));
        assertEquals(200, call(rest, HttpMethod.GET, "/auth/getUserInfo", data.getString("token"), null).getStatusCodeValue());

        assertRefused(login(rest, "newbie", "wrong"));
    }

    @Test
    void secondFactorAndInitialPassword() {
        // Forces newbie's initial-password flag on each run, so the first login reports
        // needChangePWD 1 even after an earlier run cleared it.
        jdbcTemplate.update("update auth_stub_user set initial_password = '1' where login_name = 'newbie'");
        JSONObject data = json(login(rest, "newbie", "Newbie@123")).getJSONObject("data");
        assertEquals("1", data.getString("needChangePWD"));
        String token = data.getString("token");

        assertEquals("success", json(call(rest, HttpMethod.POST, "/auth/users/signup/getEmailCode", token,
                Map.of("emailTo", "newbie@example.com"))).getString("data"));
        // The email code is cached under emailVfCode_ plus the token that asked for it; second
        // login swaps that token for a new one.
        String verified = json(call(rest, HttpMethod.POST, "/auth/users/signup/secondLogin", token,
                Map.of("vfCode", cacheClient.get("emailVfCode_" + token)))).getJSONObject("data").getString("token");
        assertNotEquals(token, verified);
        assertEquals(200, call(rest, HttpMethod.GET, "/auth/getUserInfo", verified, null).getStatusCodeValue());

        // A fresh code is requested with the new token, since codes are keyed by the token that
        // asked for them.
        call(rest, HttpMethod.POST, "/auth/users/signup/getEmailCode", verified, Map.of("emailTo", "newbie@example.com"));
        assertRefused(call(rest, HttpMethod.POST, "/auth/users/signup/changeInitPwd", verified,
                Map.of("vfCode", "bad", "passwordReq", encrypt("Newbie@123"))));
        assertEquals(200, call(rest, HttpMethod.POST, "/auth/users/signup/changeInitPwd", verified,
                Map.of("vfCode", cacheClient.get("emailVfCode_" + verified), "passwordReq", encrypt("Newbie@123"))).getStatusCodeValue());
        // Once the initial password is changed, login no longer asks for a change.
        assertEquals("0", json(login(rest, "newbie", "Newbie@123")).getJSONObject("data").getString("needChangePWD"));
    }

    @Test
    void tokenCheckOnEveryRequest() throws Exception {
        ResponseEntity<String> none = call(rest, HttpMethod.GET, "/auth/getUserInfo", null, null);
        assertEquals(401, none.getStatusCodeValue());
        // Parsed objects are compared so key order in the body does not matter.
        assertEquals(JSON.parseObject("{\"data\":{\"respCode\":\"AE401\",\"respDesc\":\"登录信息无效，请重新登录\"},"
                + "\"code\":\"1\",\"message\":\"失败\"}"), JSON.parseObject(none.getBody()));
        assertEquals(401, call(rest, HttpMethod.GET, "/auth/getUserInfo", "not-a-token", null).getStatusCodeValue());
        // This unknown path without any token answers 404, not 401.
        assertEquals(404, call(rest, HttpMethod.GET, "/sync/h4-none", null, null).getStatusCodeValue());

        String token = loginDemo(rest);
        // One extra character breaks the signature and gives the tampered-login message instead of
        // the invalid-login one.
        assertTrue(call(rest, HttpMethod.GET, "/auth/getUserInfo", token + "x", null).getBody().contains("登录信息被篡改"));
        HttpHeaders cookie = new HttpHeaders();
        cookie.add(HttpHeaders.COOKIE, "auth-token=" + token);
        // The token is accepted from the auth-token cookie as well as from the header.
        assertEquals(200, rest.exchange("/auth/getUserInfo", HttpMethod.GET, new HttpEntity<>(cookie), String.class).getStatusCodeValue());

        // a valid token passes, and the plugin code sees the user id in UserHolder for that request only
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/plugin/anything");
        request.addHeader("auth-token", token);
        AtomicReference<String> seen = new AtomicReference<>();
        // The chain lambda runs inside the filter, so it sees the user id while the request is
        // being handled.
        tokenAuthenticationFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen.set(UserHolder.getUserId()));
        assertEquals("3001", seen.get());
        // After doFilter returns, the holder is empty again for this thread.
        assertNull(UserHolder.getUserId());

        // A login expiry time one second in the past under token plus LoginExpTime makes the same
        // token time out.
        cacheClient.set(token + "LoginExpTime", System.currentTimeMillis() - 1000, 60);
        ResponseEntity<String> expired = call(rest, HttpMethod.GET, "/auth/getUserInfo", token, null);
        assertEquals(401, expired.getStatusCodeValue());
        assertTrue(expired.getBody().contains("登录超时"));
    }

    @Test
    void menuCodeCheck() {
        String token = loginDemo(rest);
        // Random paths cannot collide with real dictionary entries or other runs.
        String denied = "/h4test/" + UUID.randomUUID();
        String allowed = "/h4test/" + UUID.randomUUID();
        cacheClient.set("DIC_MENU_CODE_REDIS_" + denied, Arrays.asList("ADMIN"), 60);
        cacheClient.set("DIC_MENU_CODE_REDIS_" + allowed, Arrays.asList("ADMIN", "OPERMANAGE"), 60);
        ResponseEntity<String> response = call(rest, HttpMethod.GET, denied, token, null);
        assertEquals(403, response.getStatusCodeValue());
        assertTrue(response.getBody().contains("AE403"));
        // Demo holds OPERMANAGE, so the second path passes the menu-code check and reaches
        // routing, which has no handler and answers 404.
        assertEquals(404, call(rest, HttpMethod.GET, allowed, token, null).getStatusCodeValue());
    }

    @Test
    void currentUser() {
        String token = loginDemo(rest);
        JSONObject menus = json(call(rest, HttpMethod.GET, "/auth/getUserMenus", token, null)).getJSONObject("data");
        assertEquals("Plugin administration", menus.getString("appName"));
        assertEquals("PLUGIN", menus.getJSONArray("menus").getJSONObject(0).getString("menuCode"));
        // demo sees exactly one top menu, PLUGIN, with two submenus.
        assertEquals(2, menus.getJSONArray("menus").getJSONObject(0).getJSONArray("subMenus").size());
        assertEquals(1, menus.getJSONArray("menus").size());

        // Each repeated authority parameter gets its own true or false entry in data.
        JSONObject perms = json(call(rest, HttpMethod.GET, "/auth/havePerms?authority=plugin:add&authority=plugin:delete", token, null))
                .getJSONObject("data");
        assertTrue(perms.getBoolean("plugin:add"));
        assertFalse(perms.getBoolean("plugin:delete"));
        assertTrue(call(rest, HttpMethod.GET, "/auth/getUserPerms", token, null).getBody().contains("operator"));

        JSONObject info = json(call(rest, HttpMethod.GET, "/auth/getUserInfo", token, null));
        assertEquals("demo", info.getString("username"));
        assertEquals(1L, info.getLong("tenantId"));
        assertNotNull(info.getString("effDate"));
        assertTrue(json(call(rest, HttpMethod.GET, "/auth/getFullUserInfo", token, null)).getJSONArray("menuCodeList").contains("OPERMANAGE"));
    }

    @Test
    void dictionaryCache() {
        String token = loginDemo(rest);
        JSONObject dic = json(call(rest, HttpMethod.POST, "/auth/refurshDicCache", token, null));
        // Refreshing reloads the dictionary into the cache and returns the path-to-menu-codes map.
        assertEquals(Collections.singletonList("ADMIN"), dic.getJSONObject("dicMenuMap").getJSONArray("/auth/demo/adminOnly"));
        // demo lacks ADMIN, so the path that requires it is refused.
        assertEquals(403, call(rest, HttpMethod.GET, "/auth/demo/adminOnly", token, null).getStatusCodeValue());
        json(call(rest, HttpMethod.POST, "/auth/delDicCacheSingle", token, Map.of("dicValues", Arrays.asList("/auth/demo/adminOnly"))));
        assertNull(cacheClient.get("DIC_MENU_CODE_REDIS_/auth/demo/adminOnly"));
        // Deleting one path leaves the other cached entries in place.
        assertNotNull(cacheClient.get("DIC_MENU_CODE_REDIS_/opermanage/kuanghaoTest/queryAll"));
        assertEquals("0", json(call(rest, HttpMethod.POST, "/auth/delDicCache", token, null)).getString("code"));
        // delDicCache removes every key with the menu-code prefix.
        assertTrue(cacheClient.getkeys("DIC_MENU_CODE_REDIS_*").isEmpty());
    }

    @Test
    void logout() {
        String token = loginDemo(rest);
        json(call(rest, HttpMethod.POST, "/auth/users/signup/logout", token, null));
        ResponseEntity<String> after = call(rest, HttpMethod.GET, "/auth/getUserInfo", token, null);
        assertEquals(401, after.getStatusCodeValue());
        // After logout the token is reported as timed out, the same message as an expired login.
        assertTrue(after.getBody().contains("登录超时"));
    }

    @Test
    void logoutWithoutBody() {
        String token = loginDemo(rest);
        HttpHeaders headers = new HttpHeaders();
        headers.set("auth-token", token);
        // Logout also works as a GET with no body and no JSON content type.
        assertEquals(200, rest.exchange("/auth/users/signup/logout", HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCodeValue());
        assertEquals(401, call(rest, HttpMethod.GET, "/auth/getUserInfo", token, null).getStatusCodeValue());
    }

    @Test
    void workflowAccess() {
        String token = loginDemo(rest);
        String requestTime = DateUtil.now();
        HttpHeaders headers = new HttpHeaders();
        headers.set("CallSystem", "local-flow-access-key");
        headers.set("requestTime", requestTime);
        // key is the MD5 hex of the CallSystem value followed by requestTime; the server
        // recomputes it from the headers.
        headers.set("key", DigestUtil.md5Hex("local-flow-access-key" + requestTime));
        // sessionID carries the login token; the user answered is demo's id 3001, as in
        // tokenCheckOnEveryRequest.
        JSONObject user = json(rest.exchange("/auth/users/signup/accessLogin?token=t&sessionID=" + token, HttpMethod.POST,
                new HttpEntity<>(headers), String.class));
        assertEquals("0", user.getString("code"));
        assertEquals(3001L, user.getJSONObject("userDetails").getLong("userId"));
        assertTrue(user.getJSONObject("userDetails").getJSONObject("menus").isEmpty());

        headers.set("key", "forged");
        assertRefused(rest.exchange("/auth/users/signup/accessLogin?token=t&sessionID=" + token, HttpMethod.POST,
                new HttpEntity<>(headers), String.class));
    }

    @Test
    void tokenStates() {
        String token = Jwt.createToken(Map.of("userId", 3001L, "verified", false));
        // A check time one minute ahead keeps the fresh token valid; passing 0L instead makes it
        // EXPIRED.
        long later = System.currentTimeMillis() + 60000;
        Map<String, Object> valid = Jwt.validToken(token, later, null, null, false, false);
        assertEquals(TokenState.VALID.name(), valid.get("state"));
        assertEquals(3001L, ((Map<?, ?>) valid.get("data")).get("userId"));
        assertEquals(TokenState.EXPIRED.name(), Jwt.validToken(token, 0L, null, null, false, false).get("state"));
        assertEquals(TokenState.MODIFIED.name(), Jwt.validToken(token + "x", later, null, null, false, false).get("state"));
        // Another agent string with agent checking switched on counts as MODIFIED.
        assertEquals(TokenState.MODIFIED.name(), Jwt.validToken(token, later, "other agent", null, true, false).get("state"));
        // With the last flag true, this token, created with verified false, is INVALID.
        assertEquals(TokenState.INVALID.name(), Jwt.validToken(token, later, null, null, false, true).get("state"));
        assertEquals(TokenState.INVALID.name(), Jwt.validToken("garbage", later, null, null, false, false).get("state"));
    }

    @Test
    void failedLoginsLockTheAccount() {
        // A random login name starts with no counter under cas plus the name.
        String name = "h4lock" + UUID.randomUUID();
        assertEquals("用户或密码错误,您还有9次机会！", JSON.parseObject(login(rest, name, "wrong").getBody()).getString("message"));
        // The first failure above plus nine here make ten failed attempts.
        for (int i = 1; i < 10; i++) {
            assertRefused(login(rest, name, "wrong"));
        }
        assertEquals(10, cacheClient.get("cas" + name));
        // The counter lives for about a day; 86000 seconds leaves slack under 86400.
        assertTrue(cacheClient.getExpireTimeByKey("cas" + name) > 86000);
        ResponseEntity<String> locked = login(rest, name, "wrong");
        assertEquals("{\"code\":\"1\",\"message\":\"您已连续输入错误10次，禁止当前用户登录\"}", locked.getBody());
        // The refused eleventh attempt does not raise the counter past 10.
        assertEquals(10, cacheClient.get("cas" + name));
        // Deleting the counter keeps the cache free of this run's lock.
        cacheClient.delete("cas" + name);
    }
}
