package com.quanovio.portalcommon.util;

/**
 * Stand-in for the portal library's SQL helper: the default ORDER BY of paged lists.
 */
public class SqlUtil {

    public static String getDefaultOrderBy() {
        return "create_time desc";
    }
}
