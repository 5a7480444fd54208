/*
 * Reads the security context from the session under Spring's standard attribute key and writes it
 * back after the request, and only saveContext may create a session. Saving is skipped when there
 * is no authentication, when the response is already committed, or when TokenAuthenticationFilter
 * reports that session creation is not allowed.
 */
package com.quanovio.plugin.security.auth;

import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.context.HttpRequestResponseHolder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;

/**
 * Keeps the security context in the HTTP session, but writes it only where the token filter allows a session:
 * token-checked requests stay sessionless.
 */
public class XHttpSessionSecurityContextRepository implements SecurityContextRepository {

    private static final String KEY = HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY;

    @Override
    public SecurityContext loadContext(HttpRequestResponseHolder requestResponseHolder) {
        HttpSession session = requestResponseHolder.getRequest().getSession(false);
        Object context = session == null ? null : session.getAttribute(KEY);
        // A missing session, a missing attribute or an attribute of another type all yield a new
        // empty context, never null.
        return context instanceof SecurityContext ? (SecurityContext) context : SecurityContextHolder.createEmptyContext();
    }

    @Override
    public void saveContext(SecurityContext context, HttpServletRequest request, HttpServletResponse response) {
        // getSession(true) below may create a session, and the servlet container refuses that once
        // the response is committed.
        if (context.getAuthentication() == null || response.isCommitted() || !allowSessionCreation()) {
            return;
        }
        request.getSession(true).setAttribute(KEY, context);
    }

    @Override
    public boolean containsContext(HttpServletRequest request) {
        // Reports a context only if a session already exists, because getSession(false) never
        // creates one.
        HttpSession session = request.getSession(false);
        return session != null && session.getAttribute(KEY) != null;
    }

    /** false on a thread the token filter has not run on */
    private static boolean allowSessionCreation() {
        try {
            return TokenAuthenticationFilter.isAllowSessionCreation();
        } catch (NullPointerException e) {
            return false;
        }
    }
}
