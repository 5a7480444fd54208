package com.quanovio.portalcommon.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the portal library's IP check: true when every text is an IPv4 address.
 */
public class IpCheckUtil {

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isIPAddress(String... ips) {
        if (ips == null || ips.length == 0) {
            return false;
        }
        for (String ip : ips) {
            if (ip == null || !IPV4.matcher(ip.trim()).matches()) {
                return false;
            }
        }
        return true;
    }
}
