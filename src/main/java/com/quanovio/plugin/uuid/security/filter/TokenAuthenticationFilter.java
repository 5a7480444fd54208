/*
 * Authenticates requests that carry an "auth-token" header and stores the result in the
 * SecurityContextHolder before the chain continues. doFilter first marks the thread as allowed to
 * create a session, then calls attemptAuthentication only when the header is present. A valid
 * token sets the flag to false and installs the Authentication. An expired or invalid token gets a
 * 401 JSON body, and the chain stops. The user comes from an injected GetUserInfoByUserIdService
 * when one is set, otherwise from the token's claims.
 */
package com.quanovio.plugin.uuid.security.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.uuid.security.constants.SercurityConstants;
import com.quanovio.plugin.uuid.security.entity.UserInfo;
import com.quanovio.plugin.uuid.security.jwt.Jwt;
import com.quanovio.plugin.uuid.security.jwt.TokenState;
import com.quanovio.plugin.uuid.security.service.GetUserInfoByUserIdService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.GenericFilterBean;

public class TokenAuthenticationFilter extends GenericFilterBean {

    /**
     * Per-thread flag written by doFilter and read through isAllowSessionCreation; it is true for
     * requests that did not authenticate by token and false once a token login succeeds.
     */
    private static ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<>();

    /**
     * Optional; when it is null, the user is read from the token's "userInfo" claim instead.
     */
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    /**
     * 尝试根据用户身份的验证
     *
     * @return 验证成功的身份，token 无效或过期时写出 401 响应并返回 null
     */
    public Authentication attemptAuthentication(HttpServletRequest request,
                                                HttpServletResponse response)
            throws AuthenticationException, IOException {

        // Reads the same header that doFilter checked, so it is non-null when reached from
        // doFilter.
        String token = request.getHeader("auth-token");

        // 解析token,根据tokenState 判断返回结果
        Map<String, Object> resultMap = Jwt.validToken(token);
        // 得到token验证结果
        TokenState state = TokenState.getTokenState((String) resultMap.get("state"));

        // 验证token
        JSONObject jsonObject = new JSONObject();
        // VALID returns an Authentication at once; EXPIRED and every other state break out to the
        // shared 401 response below, differing only in MESSAGE.
        switch (state) {
            case VALID:
                // 得到数据data
                net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                // Makes the token's claims available to later handlers as the request attribute
                // "data".
                request.setAttribute("data", data);

                //如果获取用户信息接口GetUserInfoByUserIdService 被实现使用实现接口获取userInfo
                UserDetails user;
                String appCode = data.getAsString("appCode");

                if (getUserInfoByTokenService != null) {
                    // The claims must hold userId as a Long for this cast; the raw token and
                    // appCode are passed along for the service's lookup.
                    user =  getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"), token, appCode);
                } else {
                    // Expects the claims to carry a ready UserDetails object under "userInfo".
                    user = (UserDetails) data.get("userInfo");
                }
                // 得到用户信息
                return new UsernamePasswordAuthenticationToken(
                        user, user.getPassword(), user.getAuthorities());
            case EXPIRED:
                jsonObject.put("MESSAGE", "Token 过期，请重新申请 token");
                break;
            // Covers every state other than VALID and EXPIRED.
            default:
                jsonObject.put("MESSAGE", "Token 无效，请重新申请 token");
                break;
        }

        // 如果 token 无效或者过期则返回错误码 401, 并且设置返回的 message 、提示信息
        response.setStatus(401);
        // The charset is set before getWriter so that the Chinese message is encoded as UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        // Every failure carries code "1"; an expired token, for example, yields a body with
        // MESSAGE "Token 过期，请重新申请 token" and code "1".
        jsonObject.put("code", "1");
        // These features keep null-valued keys in the output and write null strings as "".
        String jsonString = JSON.toJSONString(jsonObject,
                SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
        out.write(jsonString);
        // Closing the writer commits the 401 response; the null return tells doFilter to stop
        // without calling the chain.
        out.close();
        return null;
    }


    /**
     * Do filter.
     *
     * @param req   the req
     * @param res   the res
     * @param chain the chain
     * @throws IOException      Signals that an I/O exception has occurred.
     * @throws ServletException the servlet exception
     */
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {

        // 设置 HttpServletRequest request, HttpServletResponse response
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // 设置 allowSessionCreation
        allowSessionCreation.set(true);

        // 验证 token
        if (request.getHeader("auth-token") != null) {
            // Any request with the header is validated, even when the header is empty.
            Authentication auth = attemptAuthentication(request, response);
            // The 401 body has already been written, so returning here ends the request.
            if (auth == null) { // 空则直接返回
                return;
            }
            // 设置 allowSessionCreation
            allowSessionCreation.set(false);

            // 设置 SecurityContextHolder.getContext()
            SecurityContextHolder.getContext().setAuthentication(auth);
        }

        // 继续过滤链
        chain.doFilter(request, response);
    }


    // 获取 isAllowSessionCreation
    public static boolean isAllowSessionCreation() {
        // Reads the calling thread's value, which reflects the request this thread is currently
        // handling.
        return allowSessionCreation.get();
    }

    public GetUserInfoByUserIdService getGetUserInfoByTokenService() {
        return getUserInfoByTokenService;
    }

    /**
     * Once set, every later request looks users up through this service instead of the token
     * claims.
     */
    public void setGetUserInfoByTokenService(GetUserInfoByUserIdService getUserInfoByTokenService) {
        this.getUserInfoByTokenService = getUserInfoByTokenService;
    }
}
