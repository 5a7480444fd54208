/*
 * Picks where the browser goes after a successful login by editing the saved request that the
 * parent Spring Security handler redirects to. If the session holds no saved request, one is
 * stored for this login and pointed, through reflection on DefaultSavedRequest's private fields,
 * at the index page with no query string. A login that arrived over http also has the saved target
 * switched to https on port 443, and only then is the parent handler called.
 */
package com.quanovio.plugin.security.config;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.stereotype.Component;

@Component
public class CrownAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrownAuthenticationSuccessHandler.class);

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws ServletException, IOException {
        LOGGER.debug("url===" + request.getRequestURL());
        LOGGER.debug("step 1: scheme = " + request.getScheme());

        // false avoids creating a session only to look; with no session the fallback branch below
        // runs.
        HttpSession session = request.getSession(false);
        DefaultSavedRequest saveRequest = null;

        if (session != null) {
            LOGGER.debug("session is not null !!");
            // HttpSessionRequestCache keeps its saved request under this attribute, so the parent
            // handler reads this same object and sees the field edits.
            saveRequest = (DefaultSavedRequest) session.getAttribute("SPRING_SECURITY_SAVED_REQUEST");
        }
        try {   //没有保存的请求时，保存当前请求并改为跳转到首页
            if (saveRequest == null) {
                LOGGER.debug("step 2: saveRequest is null ");
                RequestCache requestCache = new HttpSessionRequestCache();
                requestCache.saveRequest(request, response);
                // Reading back from the cache returns the instance just stored in the session, so
                // the edits below change what the parent will redirect to.
                saveRequest = (DefaultSavedRequest) requestCache.getRequest(request, response);

                // 修改保存的request 的信息
                Field contextPathField = DefaultSavedRequest.class.getDeclaredField("contextPath");
                contextPathField.setAccessible(true);
                Field uriField = DefaultSavedRequest.class.getDeclaredField("requestURI");
                uriField.setAccessible(true);
                // Example: with context path "/app" the target URI becomes "/app/index.html#/".
                uriField.set(saveRequest, contextPathField.get(saveRequest) + "/index.html#/");
                LOGGER.debug("step 4: saveRequest.uriField is " + uriField.get(saveRequest));

                Field queryStringField = DefaultSavedRequest.class.getDeclaredField("queryString");
                queryStringField.setAccessible(true);
                queryStringField.set(saveRequest, null);
            }

            // This checks the current request's scheme, so an already saved request is rewritten
            // too whenever the login itself came over http.
            if ("http".equalsIgnoreCase(request.getScheme())) {  //http 改为https
                LOGGER.debug("step 2: saveRequest.getRequestURL is " + saveRequest.getRequestURL());
                Field schemeField = DefaultSavedRequest.class.getDeclaredField("scheme");

                schemeField.setAccessible(true);
                String fieldValue = (String) schemeField.get(saveRequest);
                LOGGER.debug("2 scheme before: " + fieldValue);

                schemeField.setAccessible(true);
                schemeField.set(saveRequest, "https");
                String fieldValue1 = (String) schemeField.get(saveRequest);
                LOGGER.debug("fieldValue = " + fieldValue1);

                Field portStringField = DefaultSavedRequest.class.getDeclaredField("serverPort");
                portStringField.setAccessible(true);
                // The port changes with the scheme so the redirect does not keep the http port.
                portStringField.set(saveRequest, 443);

            }
        } catch (Exception e) {
            // Failures are only printed; the parent handler still runs with the saved request as
            // it stands.
            e.printStackTrace();
        }
        super.onAuthenticationSuccess(request, response, authentication);
    }

}
