/*
 * Gives static access to the servlet request bound to the current thread through Spring's
 * RequestContextHolder.
 */
package com.quanovio.plugin.security.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ServletUtils {

    /** the request this thread serves */
    public static HttpServletRequest getRequest() {
        // currentRequestAttributes throws when no request is bound to this thread.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
