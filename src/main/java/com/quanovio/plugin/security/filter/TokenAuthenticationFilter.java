/*
 * Decides for each request whether a token is needed and, if so, authenticates it before the
 * filter chain runs. URIs matching the configured static patterns or the fixed signup, noauth and
 * token-get patterns skip the check. Otherwise the token from the header or a cookie is checked
 * against a stored expiry and validated by Jwt. The expiry is then refreshed and user details are
 * loaded into the SecurityContext. Any failure writes a JSON error and stops the chain; success
 * wraps the request and sets UserHolder's user id, which is cleared after the chain returns.
 */
package com.quanovio.plugin.security.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.login.bo.LoginExpTimeReqBO;
import com.quanovio.authority.login.bo.LoginExpTimeRspBO;
import com.quanovio.authority.login.service.LoginService;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.entity.AuthUserDetails;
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
import javax.servlet.http.Cookie;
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
import org.springframework.web.filter.GenericFilterBean;

/**
 * 对请求的token进行验证
 */
public class TokenAuthenticationFilter extends GenericFilterBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenAuthenticationFilter.class);

    /**
     * Semicolon-separated wildcard patterns; a URI matching any one of them needs no token. There
     * is no default, so the property must be set.
     */
    @Value("${static.resources}")
    private String staticResources;
    @Value("${login.expTime:7200}")
    private Long expTime;
    /**
     * Passed straight to Jwt.validToken together with secondValid; both default to false.
     */
    @Value("${login.modifyValid.enable:false}")
    private Boolean loginModifyValid;
    @Value("${login.secondValid.enable:false}")
    private Boolean secondValid;
    /**
     * Per-thread flag: set true at the start of every doFilter call and set false once a token has
     * authenticated on that thread.
     */
    private static ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<>();

    @Autowired
    private CacheClient cacheService;

    @Autowired
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    @Autowired
    private LoginService loginService;

    /**
     * Returns an Authentication on success; on every failure it writes the error response itself
     * and returns null, so the caller must not continue the chain when it gets null.
     */
    public Authentication attemptAuthentication(
            HttpServletRequest request,
            HttpServletResponse response) throws AuthenticationException, IOException {

        //获取请求的token值
        String token = request.getHeader("auth-token");
        String userAgent = request.getHeader("User-Agent");
        //获取sessionid
        String jSessionId=null;
        // The value of the "uuid" cookie is passed to Jwt.validToken as the session id; if several
        // such cookies exist, the last one wins.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("uuid")) {
                    jSessionId = cookie.getValue();
                }
            }
        }
        /**
         * 请求头中没有token时，从cookie中获取
         */
        if (org.apache.commons.lang3.StringUtils.isEmpty(token)) {
            // The header takes priority; a cookie token is used only when the header is missing or
            // empty, and again the last matching cookie wins.
            if (cookies != null) {
                for (int i = 0; i < cookies.length; i++) {
                    if (cookies[i].getName().equals("auth-token")) {
                        token = cookies[i].getValue();
                    }
                }
            }
        }
        Map<String, Object> resultMap = null;
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject datajsonObject = new com.alibaba.fastjson.JSONObject();
        // The raw value is logged only when it is empty; a non-empty token is masked.
        LOGGER.debug("获取当前tocken" + (StringUtils.isEmpty(token) ? token : "******"));
        //token续期校验
        if (!StringUtils.isEmpty(token)) {
            LoginExpTimeReqBO reqBO = new LoginExpTimeReqBO();
            reqBO.setToken(token);
            LoginExpTimeRspBO rspBO = new LoginExpTimeRspBO();
            // If the lookup throws, the pre-built response object stays in place, so loginExpTime
            // below stays 0 unless a response carries an expiry.
            try {
                rspBO = loginService.getLoginExpTime(reqBO);
            } catch (Exception e) {
            }
            Long loginExpTime = 0L;
            LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(rspBO));
            if (rspBO.getExpTime() != null) {
                loginExpTime = rspBO.getExpTime();
                LOGGER.debug("获取到期时间" + loginExpTime);
            }
            Long curTime = System.currentTimeMillis();
            LOGGER.debug("获取当前时间" + curTime);
            LOGGER.debug("获取到期时间2" + loginExpTime);
            // loginExpTime starts at 0 and is replaced only by a non-null value, so this block
            // always runs; it just logs the expiry as a date.
            if(loginExpTime!=null) {
                LOGGER.debug("获取到期时间3" + loginExpTime);
                Date date = new Date(loginExpTime);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                LOGGER.debug(sd.format(date));
            }

            // The result map carries a "state" string, mapped to TokenState, and, for a valid
            // token, a "data" object with the claims.
            resultMap = Jwt.validToken(token, loginExpTime, userAgent, jSessionId, loginModifyValid, secondValid);
            TokenState state = TokenState.getTokenState((String) resultMap.get("state"));
            switch (state) {
                case VALID: {
                    //token有效且未过期，修改登录时间,只要有请求就刷新登录时间
                    net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                    // Exposes the token claims (userId, loginSource, appCode) to later handlers as
                    // the "data" request attribute.
                    request.setAttribute("data", data);
                    String appCode = data.getAsString("appCode");
                    reqBO.setUserId((Long) data.get("userId"));
                    reqBO.setLoginSource((String) data.get("loginSource"));
                    // Every valid request pushes the expiry forward, reusing reqBO, which already
                    // holds the token, with the user id and login source added.
                    loginService.updateLoginExpTime(reqBO);
                    AuthUserDetails user = getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"), token, appCode, request.getRequestURI());
                    //返回用户信息Details
                    if ("0".equals(user.getCode())) {
                        return new UsernamePasswordAuthenticationToken(user.getUserDetails(), user.getUserDetails().getPassword(), user.getUserDetails().getAuthorities());
                    } else {
                        datajsonObject.put("respCode", user.getCode());
                        datajsonObject.put("respDesc", user.getMessage());
                        jsonObject.put("data", datajsonObject);
                    }

                    break;
                }
                // The non-valid states all use code AE401 and differ only in the message.
                case EXPIRED:
                    //登录过期
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录超时，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
                case MODIFIED:
                    //被篡改
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录信息被篡改，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
                default:
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录信息无效，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
            }
        } else {
            //无token
            datajsonObject.put("respCode", "AE401");
            datajsonObject.put("respDesc", "登录信息无效，请重新登录");
            jsonObject.put("data", datajsonObject);
        }
        //检验失败
        response.setStatus(401);
        // 403 is used only when respCode is "AE403", which can only come from the user lookup in
        // the VALID branch; every other failure ends as 401.
        if("AE403".equals(datajsonObject.getString("respCode"))){
            response.setStatus(403);
        }else{
            response.setStatus(401);
        }
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        jsonObject.put("code", "1");
        jsonObject.put("message", "失败");
        // The body has the form {"code":"1","message":"失败","data":{"respCode":…,"respDesc":…}};
        // null values are kept and null strings are written as "".
        String jsonString = com.alibaba.fastjson.JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue,SerializerFeature.WriteNullStringAsEmpty);
        out.write(jsonString);
        out.close();
        // Null tells doFilter that the response is already written.
        return null;
    }

    /**
     * Runs in this order: work out needToken from the URI, set the session flag, authenticate,
     * store the authentication, wrap the request, then call the chain and clear UserHolder.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        ServletRequest requestWrapper = null;

        String url = request.getRequestURI();

        boolean needToken = true;

        // 配置静态文件（静态网页、外部用户）
        if (org.apache.commons.lang3.StringUtils.isNoneBlank(staticResources)) {
            String[] split = staticResources.split(";");
            // There is no early exit: once one pattern matches, later patterns are still tested
            // but cannot set needToken back to true.
            for (String staticResource : split) {
                if (RegexUtils.wildcardEquals(staticResource, url)) {
                    needToken = false;
                }
            }
        }

        // 用户注册接口
        if (RegexUtils.wildcardEquals("**/**/users/signup/**", url)) {
            needToken = false;
        }

        if (RegexUtils.wildcardEquals("**/**/noauth/**", url)) {
            needToken = false;
        }

        if(RegexUtils.wildcardEquals("**/**/api/token/get", url)){
            needToken = false;
        }

        // Set for every request, including those that need no token, so isAllowSessionCreation has
        // a value on this thread.
        allowSessionCreation.set(true);


        if (needToken) {
            Authentication auth = attemptAuthentication(request, response);
            if (auth == null) {
                // The 401/403 body has already been written, so the chain is skipped entirely.
                return;
            }
            allowSessionCreation.set(false);
            SecurityContextHolder.getContext().setAuthentication(auth);
            //给用户信息赋值
            requestWrapper = parameterRequest(request.getHeader("auth-token"), request, response);
        }
        try {
            if (requestWrapper == null) {
                LOGGER.debug("UserInfoWrapperFilter---1：");
                chain.doFilter(request, response);
            } else {
                LOGGER.debug("UserInfoWrapperFilter---2：");
                chain.doFilter(requestWrapper, response);
            }
        } finally {
            // Runs even when the chain throws, so a reused thread does not carry this request's
            // user id into the next request.
            UserHolder.setUserId(null);
        }
    }

    /**
     * Wraps the request and records the user id in UserHolder only when SecurityHelper reports a
     * current user with a non-null id; otherwise it returns null.
     */
    private ServletRequest  parameterRequest(String token, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        ServletRequest requestWrapper = null;

        if (userInfo != null && userInfo.getUserId() != null && request instanceof HttpServletRequest) {
            LOGGER.debug("UserInfoWrapperFilter---自定义包装器：");

            requestWrapper = new ParameterRequestWrapper(request);
            // Stored as a string; doFilter clears it in its finally block after the chain returns.
            UserHolder.setUserId(String.valueOf(userInfo.getUserId()));
        }

        LOGGER.debug("UserInfoWrapperFilter---requestWrapper：");
        return requestWrapper;
    }

    /**
     * Reads this thread's flag; call it only on a thread that has passed through doFilter, because
     * an unset flag cannot be unboxed to a boolean.
     */
    public static boolean isAllowSessionCreation(){
        return allowSessionCreation.get();
    }

}
