/*
 * Snapshots the request parameters once at construction, overlays the current user's ids, and
 * serves every parameter read from that snapshot instead of the wrapped request.
 */
package com.quanovio.plugin.security.filter;

import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.utils.SecurityHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Gives the current user's ids to the request as the parameters userIdIn and orgIdIn (入参), over any the caller sent.
 */
public class ParameterRequestWrapper extends HttpServletRequestWrapper {

    private final Map<String, String[]> params = new HashMap<>();

    public ParameterRequestWrapper(HttpServletRequest request) {
        super(request);
        params.putAll(request.getParameterMap());
        // The user is read when the wrapper is built, so the security context must already hold
        // the authentication at that point.
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        if (userInfo != null) {
            params.put("userIdIn", new String[]{String.valueOf(userInfo.getUserId())});
            if (userInfo.getOrgId() != null) {
                // Without an orgId, any orgIdIn the caller sent is kept unchanged.
                params.put("orgIdIn", new String[]{String.valueOf(userInfo.getOrgId())});
            }
        }
    }

    @Override
    public String getParameter(String name) {
        String[] values = params.get(name);
        // A name with no value or an empty array reads as null, matching the servlet contract for
        // a missing parameter.
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        return params.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // Callers get a read-only view, so the injected ids cannot be replaced through the map.
        return Collections.unmodifiableMap(params);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(params.keySet());
    }
}
