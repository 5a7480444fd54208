package com.quanovio.portalcommon.util;

/**
 * Stand-in for the portal library's string helper: camelCase to snake_case (null stays null).
 */
public class StrUtil {

    public static String CamelToUnderline(String text) {
        return text == null ? null : text.replaceAll("([A-Z])", "_$1").toLowerCase();
    }
}
