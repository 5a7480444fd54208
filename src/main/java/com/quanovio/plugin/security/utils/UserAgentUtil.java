/*
 * Turns a User-Agent header into a UserAgent holding the platform and browser names found by
 * hutool's parser.
 */
package com.quanovio.plugin.security.utils;

/**
 * Reads the platform and browser from a User-Agent header.
 */
public class UserAgentUtil {

    public static UserAgent getUserAgent(String userAgentHeader) {
        UserAgent userAgent = new UserAgent();
        // A null header skips parsing, and both names become "Unknown".
        cn.hutool.http.useragent.UserAgent parsed = userAgentHeader == null ? null
                : cn.hutool.http.useragent.UserAgentUtil.parse(userAgentHeader);
        userAgent.setPlatformType(parsed == null ? "Unknown" : parsed.getPlatform().getName());
        userAgent.setBrowserType(parsed == null ? "Unknown" : parsed.getBrowser().getName());
        return userAgent;
    }
}
