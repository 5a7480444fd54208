/*
 * Authenticates requests that carry an "auth-token" header and rejects invalid ones before they go
 * further. For each request, doFilter first sets a per-thread flag that allows session creation.
 * If the header is present, it calls attemptAuthentication, which checks the token through Jwt.
 * For a valid token, it builds the user's authentication from details returned by the optional
 * lookup service, or from the token data when no service is set. On success the flag is cleared,
 * the authentication goes into SecurityContextHolder and the chain continues; on failure a 401
 * JSON body is written and the chain stops.
 */
package com.quanovio.plugin.security.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.jwt.Jwt;
import com.quanovio.plugin.security.jwt.TokenState;
import com.quanovio.plugin.security.service.GetUserInfoByUserIdService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.GenericFilterBean;

import static com.quanovio.plugin.security.constants.SercurityConstants.GENERAL_TOKEN;

/**
 * 登录时检查token是否正确
 * token有效放通并设置为认证状态
 * token无效返回无效token
 */
public class TokenAuthenticationFilter extends GenericFilterBean {

    /**
     * Per-thread flag read through isAllowSessionCreation: it is true for requests without a token
     * and false once a token has authenticated.
     */
    private static ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<>();

    /**
     * Optional lookup; when it is null, the user details are cast from the "userInfo" entry of the
     * token data.
     */
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    /**
     * Returns an authentication only for a valid token; for any other state it writes the 401
     * response itself and returns null.
     */
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
            throws AuthenticationException, IOException {
        String token = request.getHeader("auth-token");

        // The result map gives the token state under "state" and, for a valid token, its claims
        // under "data".
        Map<String, Object> resultMap = Jwt.validToken(token);
        TokenState state = TokenState.getTokenState((String) resultMap.get("state"));
        JSONObject jsonObject = new JSONObject();
        switch (state) {
            case VALID:
                net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                // Makes the token claims available to later handlers as the request attribute
                // "data".
                request.setAttribute("data", data);
                String appCode = data.getAsString("appCode");
                UserDetails user;
                // getUserInfoByTokenService将token获取userinfo的接口实现，需要独完成，传入到jwt验证拦截器中，如果不传，直接从token中Map获取
                if (getUserInfoByTokenService != null) {
                    user = getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"), token, appCode);
                } else {
                    user = (UserDetails) data.get("userInfo");
                }

                // 以用户信息为主体，这里主要设置用户权限
                return new UsernamePasswordAuthenticationToken(user, user.getPassword(), user.getAuthorities());
            // Expired and every other state break out to the shared rejection response below,
            // differing only in MESSAGE.
            case EXPIRED:

                jsonObject.put("MESSAGE", "Token 过期，请重新申请 token");
                break;
            default:

                jsonObject.put("MESSAGE", "Token 无效，请重新申请 token");

        }
        // For example, an expired token gets status 401 and a JSON body holding the expired
        // MESSAGE and code "1".
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        jsonObject.put("code", "1");
        String jsonString = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);//处理字符串null值转化为字符串输出
        out.write(jsonString);
        out.close();

        return null;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // Set on every request because a ThreadLocal keeps its value on pooled threads across
        // requests.
        allowSessionCreation.set(true);
        if (request.getHeader("auth-token") != null) {
            Authentication auth = attemptAuthentication(request, response);
            // Null means the rejection response has already been written, so the chain must not
            // run.
            if (auth == null) {
                return;
            }
            allowSessionCreation.set(false);
            SecurityContextHolder.getContext().setAuthentication(auth);
        }

        // Requests without the header pass on unauthenticated, so later security rules decide.
        chain.doFilter(request, response);
    }

    /**
     * Unboxes this thread's flag, so it is meaningful only after doFilter has run on the thread.
     */
    public static boolean isAllowSessionCreation() {
        return allowSessionCreation.get();
    }

    public GetUserInfoByUserIdService getGetUserInfoByTokenService() {
        return getUserInfoByTokenService;
    }

    public void setGetUserInfoByTokenService(GetUserInfoByUserIdService getUserInfoByTokenService) {
        this.getUserInfoByTokenService = getUserInfoByTokenService;
    }
}
