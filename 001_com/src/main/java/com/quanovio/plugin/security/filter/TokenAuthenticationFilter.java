/*
 * Authenticates each servlet request by the JWT in its auth-token header, unless the request URI
 * matches a configured or built-in public pattern. doFilter decides whether a token is needed,
 * then calls attemptAuthentication, which validates the token against the expiry kept in the
 * cache, pushes that expiry forward when enough time has passed, and loads the user into a Spring
 * Security authentication. On any token failure attemptAuthentication writes a 401 JSON body
 * itself and returns null, and doFilter then returns without calling the chain. A per-thread flag
 * records whether the request went through token authentication, and isAllowSessionCreation reads
 * it.
 */
package com.quanovio.plugin.security.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.jwt.Jwt;
import com.quanovio.plugin.security.jwt.TokenState;
import com.quanovio.plugin.security.service.GetUserInfoByUserIdService;
import com.quanovio.plugin.security.utils.RegexUtils;
import com.quanovio.plugin.security.utils.SecurityHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.GenericFilterBean;

public class TokenAuthenticationFilter extends GenericFilterBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokenAuthenticationFilter.class);

    /**
     * Semicolon-separated URI patterns that pass without a token; when blank, only the built-in
     * patterns in doFilter apply.
     */
    @Value("${static.resources}")
    private String staticResources;
    /**
     * Sliding login lifetime in seconds; each refresh sets the cached expiry to now plus this many
     * seconds and also passes it to the cache as the third argument.
     */
    @Value("${login.expTime:7200}")
    private int expTime;
    /**
     * Minimum gap in minutes between expiry refreshes, so the cache is not rewritten on every
     * request.
     */
    @Value("${login.refreshTime:10}")
    private int refreshTime;

    /**
     * Per-thread flag: doFilter sets it to true at the start of each call and to false once token
     * authentication succeeds.
     */
    private static ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<>();

    @Autowired
    private CacheClient cacheService;

    @Autowired
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    /**
     * Returns an authentication built from the user service's UserDetails, or null after writing a
     * 401 response; the caller must treat null as meaning the response is already written and go
     * no further.
     */
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException {
        String token = request.getHeader("auth-token");
        JSONObject jsonObject = new JSONObject();
        JSONObject datajsonObject = new JSONObject();
        LOGGER.debug("获取当前tocken");
        if (!StringUtils.isEmpty(token)) {
            // The cached value is an epoch-millisecond expiry under the key token +
            // "LoginExpTime"; it is null when nothing is cached, and is passed to Jwt.validToken
            // as it is.
            Long loginExpTime = (Long) cacheService.get(token + "LoginExpTime");
            if (loginExpTime != null) {
                Date date = new Date(loginExpTime);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                LOGGER.debug(sd.format(date));
            }

            Map<String, Object> resultMap = Jwt.validToken(token, loginExpTime);
            TokenState state = TokenState.getTokenState((String) resultMap.get("state"));
            switch (state) {
                case VALID:
                    net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                    request.setAttribute("data", data);
                    String appCode = data.getAsString("appCode");
                    // The candidate expiry is now plus expTime seconds; with the default 7200 that
                    // is two hours ahead.
                    Long newExpTime = System.currentTimeMillis() + expTime * 1000;
                    // A missing cache entry counts as expiry 0, which makes diff very large and
                    // forces a refresh.
                    Long expDate = (Long) cacheService.get(token + "LoginExpTime");
                    if (expDate == null) {
                        expDate = 0L;
                    }
                    LOGGER.debug("到期时间{},新到期时间{}", expDate, newExpTime);
                    // diff is how many minutes the expiry would move forward, which equals the
                    // minutes since the last refresh; e.g. a refresh 15 minutes ago gives 15,
                    // above the default refreshTime 10, so the entry is rewritten, while 5 minutes
                    // ago gives 5 and nothing is written.
                    long diff = (newExpTime - expDate) / 1000 / 60;
                    if (diff > refreshTime) {
                        // 超过 refreshTime 分钟刷新 token 有效时间
                        cacheService.set(token + "LoginExpTime", newExpTime, expTime);
                    }
                    // userId is cast to Long from the token's data claims, and appCode from the
                    // same claims selects which application's menus and permissions the user
                    // service loads.
                    UserDetails user = getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"), token, appCode);
                    return new UsernamePasswordAuthenticationToken(user, user.getPassword(), user.getAuthorities());

                // EXPIRED and every other non-valid state both go on to the 401 response below;
                // they differ only in respDesc.
                case EXPIRED:
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录超时，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
                default:
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录信息无效，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
            }
        } else {
            // A missing or empty header gets the same invalid-login payload as an unrecognised
            // token state.
            datajsonObject.put("respCode", "AE401");
            datajsonObject.put("respDesc", "登录信息无效，请重新登录");
            jsonObject.put("data", datajsonObject);
        }

        // Shared failure path: the body is
        // {"data":{"respCode":"AE401","respDesc":...},"code":"1","message":...}, serialised with
        // null values written and null strings as empty strings, and sent with status 401 and a
        // text/html UTF-8 content type.
        response.setStatus(401);
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        jsonObject.put("code", "1");
        jsonObject.put("message", "失败");
        String jsonString = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty);
        out.write(jsonString);
        out.close();
        return null;

    }

    /**
     * Requests that need no token go straight down the chain; otherwise a failed authentication
     * ends the request here, and a successful one continues with either the original request or a
     * ParameterRequestWrapper.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        ServletRequest requestWrapper = null;
        String url = request.getRequestURI();
        boolean needToken = true;
        // Every pattern is checked without breaking early; a single match is enough to skip the
        // token.
        if (StringUtils.isNoneBlank(staticResources)) {
            String[] split = staticResources.split(";");
            for (String staticResource : split) {
                if (RegexUtils.wildcardEquals(staticResource, url)) {
                    needToken = false;
                }
            }
        }
        // Signup, noauth and token-fetch endpoints need no token, whatever static.resources holds.
        if (RegexUtils.wildcardEquals("**/**/users/signup/**", url)) {
            needToken = false;
        }
        if (RegexUtils.wildcardEquals("**/**/noauth/**", url)) {
            needToken = false;
        }
        if (RegexUtils.wildcardEquals("**/**/api/token/get", url)) {
            needToken = false;
        }
        // Set before authentication so that requests without a token leave it true.
        allowSessionCreation.set(true);
        if (needToken) {
            Authentication auth = this.attemptAuthentication(request, response);
            if (auth == null) {
                return;
            }
            allowSessionCreation.set(false);
            // Stored in the current thread's security context so that downstream code sees the
            // authenticated user.
            SecurityContextHolder.getContext().setAuthentication(auth);
            // Called only after the context has been populated; a wrapper comes back only when the
            // current user has a userId.
            requestWrapper = this.parameterRequest(request.getHeader("auth-token"), request, response);
        }
        if (requestWrapper == null) {
            LOGGER.debug("UserInfoWrapperFilter---1：");
            chain.doFilter(request, response);
        } else {
            LOGGER.debug("UserInfoWrapperFilter---2：");
            chain.doFilter(requestWrapper, response);
        }
    }

    /**
     * Wraps the request in a ParameterRequestWrapper when SecurityHelper reports a current user
     * with a userId, and otherwise returns null so that doFilter passes on the original request.
     */
    private ServletRequest parameterRequest(String token, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        ServletRequest requestWrapper = null;
        if (userInfo != null && userInfo.getUserId() != null) {
            if (request instanceof HttpServletRequest) {
                LOGGER.debug("UserInfoWrapperFilter---自定义包装器：");
                requestWrapper = new ParameterRequestWrapper(request);
            }
        }
        LOGGER.debug("UserInfoWrapperFilter---requestWrapper：");
        return requestWrapper;
    }


    /**
     * Returns the calling thread's flag as set by the latest doFilter call on that thread.
     */
    public static boolean isAllowSessionCreation() {
        return allowSessionCreation.get();
    }

}
