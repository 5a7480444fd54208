/*
 * After a successful login, redirects the browser to the app.server.host.homepage URL every time,
 * while logging the callback_url parameter the request carried.
 */
package com.quanovio.plugin.security.auth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.stereotype.Component;

/**
 *  登录成功进入首页
 */
@Component
public class SuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private static final Logger log = LoggerFactory.getLogger(SuccessHandler.class);


    @Value("${HOME_PAGE}")
    private String homePage;

    /**
     * Sole redirect target used by onAuthenticationSuccess.
     */
    @Value("${app.server.host.homepage}")
    private String redirectUrl;

    private RequestCache requestCache = new HttpSessionRequestCache();

    public SuccessHandler() {
        // Sets callback_url as the target URL parameter name; the override below reads it only for
        // the log line, since it does not call the superclass redirect logic.
        setTargetUrlParameter("callback_url");
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {

        String targetUrlParameter = getTargetUrlParameter();
        // Logs the callback_url value the request carried, which the redirect below does not use.
        log.info("SuccessHandler isAlwaysUseDefaultTargetUrl: " + isAlwaysUseDefaultTargetUrl() + ",targetUrlParameter:" + targetUrlParameter + ",param:" + request.getParameter(targetUrlParameter));

        // 本系统登录成功后自定义跳转
        getRedirectStrategy().sendRedirect(request, response, redirectUrl);

    }
}
