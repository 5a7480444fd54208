/*
 * Authenticates incoming HTTP requests by token before they reach the rest of the filter chain.
 * doFilter first checks the URL against configured and fixed wildcard patterns to decide whether a
 * token is needed. If one is, attemptAuthentication reads the token, gets its expiry from the
 * remote login service, validates it with Jwt, refreshes the expiry and loads the user. On success
 * the authentication goes into the Spring security context and the request may be wrapped before
 * it is passed on. On failure a JSON error body is written with status 401 or 403 and the chain
 * stops.
 */
package com.quanovio.plugin.security.filter;

import com.alibaba.boot.hsf.annotation.HSFConsumer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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

public class TokenAuthenticationFilter extends GenericFilterBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokenAuthenticationFilter.class);

    /**
     * Semicolon-separated wildcard URL patterns; a request matching any of them skips token
     * checking.
     */
    @Value("${static.resources}")
    private String staticResources;
    
    @Value("${login.expTime:7200}")
    private Long expTime;

    /**
     * Per-thread flag read through isAllowSessionCreation; doFilter sets it on each request before
     * any other step.
     */
    private static ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<Boolean>();
    
    @Autowired
    private CacheClient cacheService;
    @Autowired
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    /**
     * Remote login service, used first to read a token's stored expiry and, after a valid check,
     * to refresh it.
     */
    @HSFConsumer(serviceVersion = "1.0.0", serviceGroup = "AUTH_GROUP_DEV")
    private LoginService loginService;

    /**
     * Returns an authenticated token on success; on any failure it writes the error response
     * itself and returns null.
     */
    public Authentication attemptAuthentication(HttpServletRequest request,
                                                HttpServletResponse response) throws AuthenticationException,
            IOException {

        /* 先从header中取auth-token，没有再从cookie中取 */
        String token = request.getHeader("auth-token");
        if (StringUtils.isEmpty(token)) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                // The loop does not break, so if several cookies are named auth-token, the last
                // one wins.
                for (int i = 0; i < cookies.length; i++) {
                    if (cookies[i].getName().equals("auth-token")) {
                        token = cookies[i].getValue();
                    }
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject datajsonObject = new JSONObject();
        LOGGER.debug("获取当前tocken" + (StringUtils.isEmpty(token) ? token : "******"));
        if (!StringUtils.isEmpty(token)) {
        	LoginExpTimeReqBO reqBO = new LoginExpTimeReqBO();
        	reqBO.setToken(token);
        	LoginExpTimeRspBO rspBO = loginService.getLoginExpTime(reqBO);
        	// Stays 0 when the service returns no expiry, and that 0 is then passed to
        	// Jwt.validToken.
        	Long loginExpTime = 0L;
        	LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(rspBO));
        	if(rspBO.getExpTime() != null) {
        		loginExpTime = rspBO.getExpTime();
        		LOGGER.debug("获取到期时间" + loginExpTime);
        	}
            Long curTime = System.currentTimeMillis();// 获取当前时间的毫秒
            LOGGER.debug("获取当前时间" + curTime);
            LOGGER.debug("获取到期时间2" + loginExpTime);
            
            if(loginExpTime != null) {
            	LOGGER.debug("获取到期时间3" + loginExpTime);
            	// Treats the expiry as epoch milliseconds and logs it as a readable date in the
            	// server's default time zone.
            	Date date = new Date(loginExpTime);
            	SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	LOGGER.debug(sd.format(date));
            }
            // The result map carries a "state" string, mapped to TokenState, and for a valid token
            // a "data" object with the claims.
            Map<String, Object> resultMap = Jwt.validToken(token,loginExpTime);
            TokenState state = TokenState.getTokenState((String) resultMap.get("state"));
            switch (state) {
                case VALID:
                    net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                    // Exposes the token claims to later code through the "data" request attribute.
                    request.setAttribute("data", data);
                    String appCode = data.getAsString("appCode");
                    //认证成功，更新时间
                    reqBO.setUserId((Long) data.get("userId"));
                    reqBO.setLoginSource((String) data.get("loginSource"));
                    loginService.updateLoginExpTime(reqBO);
                    AuthUserDetails user = getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"),
                            token, appCode, request.getRequestURI());
                    // Code "0" means success: the user details become the principal, with their
                    // password and authorities. Any other code and message are copied into the
                    // error body, so "AE403" from the lookup gives a 403 response.
                    if ("0".equals(user.getCode())) {

                        return new UsernamePasswordAuthenticationToken(user.getUserDetails(),
                                user.getUserDetails().getPassword(), user.getUserDetails().getAuthorities());
                    } else {
                        datajsonObject.put("respCode", user.getCode());
                        datajsonObject.put("respDesc", user.getMessage());
                        jsonObject.put("data", datajsonObject);
                    }
                    break;
                case EXPIRED:
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录超时，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;

                // Any state other than VALID or EXPIRED is reported as invalid login information.
                default:
                    datajsonObject.put("respCode", "AE401");
                    datajsonObject.put("respDesc", "登录信息无效，请重新登录");
                    jsonObject.put("data", datajsonObject);
                    break;
            }
        } else {

            datajsonObject.put("respCode", "AE401");
            datajsonObject.put("respDesc", "登录信息无效，请重新登录");
            jsonObject.put("data", datajsonObject);

        }

        // Defaults to 401, then the branch below picks the final status: respCode "AE403" gives
        // 403, while "AE401" or any other code gives 401.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        //权限判断
            if ("AE403".equals(datajsonObject.getString("respCode"))) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            } else {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
        
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        // The body holds "data" with respCode and respDesc, plus top-level "code" "1" and
        // "message".
        jsonObject.put("code", "1");
        jsonObject.put("message", "失败");
        String jsonString = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
        out.write(jsonString);
        // Closing the writer finishes the response; the null return then makes doFilter stop
        // without calling the chain.
        out.close();

        return null;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        //判断是否定义不需要拦截的静态的资源
        ServletRequest requestWrapper = null;
        String url = request.getRequestURI();
        LOGGER.debug("获取当前url" + url);
        boolean needToken = true;
        // With one argument, isNoneBlank is true only when the property is neither null nor blank.
        // The loop does not break: any single match turns off token checking.
        if (StringUtils.isNoneBlank(staticResources)) {
            String[] split = staticResources.split(";");
            for (String staticResource : split) {
                if (RegexUtils.wildcardEquals(staticResource, url)) {
                    needToken = false;
                }
            }
        }

        // These fixed exemptions (signup, noauth and the token endpoint) apply whatever
        // staticResources contains.
        if (RegexUtils.wildcardEquals("**/**/users/signup/**", url)) {
            needToken = false;
        }
        // 配置不鉴权地址
        if (RegexUtils.wildcardEquals("**/**/noauth/**", url)) {
            needToken = false;
        }

        if (RegexUtils.wildcardEquals("**/**/api/token/get", url)) {
            needToken = false;
        }
        
        LOGGER.debug("获取当前needToken" + needToken);

        //判断若获取的不是Token，直接允许session创建
        allowSessionCreation.set(true);

        if (needToken) {
            Authentication auth = attemptAuthentication(request, response);
            // Null means the failure response is already written, so the request goes no further.
            if (auth == null) {
                return;
            }
            //判断后不允许创建session
            allowSessionCreation.set(false);
            SecurityContextHolder.getContext().setAuthentication(auth);
            // Called only after the authentication is stored in the security context.
            requestWrapper =  parameterRequest(request.getHeader("auth-token"),request,response);
       }

        
        // The wrapper is null when no token was needed or no current user with an id was found,
        // and then the original request is passed on.
        if(requestWrapper == null) {
    		LOGGER.debug("UserInfoWrapperFilter---1：");
    		chain.doFilter(request, response);
    	}else {
    		LOGGER.debug("UserInfoWrapperFilter---2：");
    		chain.doFilter(requestWrapper, response);
    	}
    }

    
    /**
     * Wraps the request in ParameterRequestWrapper only when the current user exists and has a
     * user id; otherwise returns null.
     */
    private ServletRequest parameterRequest(String token,HttpServletRequest request, HttpServletResponse response) {
        ServletRequest requestWrapper = null;
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        if (userInfo != null && userInfo.getUserId() != null && request instanceof HttpServletRequest) {
        	LOGGER.debug("UserInfoWrapperFilter---自定义包装器：");
            requestWrapper = new ParameterRequestWrapper((HttpServletRequest) request);
        }
        LOGGER.debug("UserInfoWrapperFilter---requestWrapper：");
        return requestWrapper;
    }
    
    /**
     * 获取当前线程是否允许创建session
     *
     */
    public static boolean isAllowSessionCreation() {
        // Returns the value doFilter set for the current thread.
        return allowSessionCreation.get();
    }

}
