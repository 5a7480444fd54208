package com.quanovio.plugin.security.utils;

import java.util.regex.Pattern;

/**
 * Wildcard paths: "**" and "*" stand for any characters, and "/**&#47;" also matches a single "/".
 */
public class RegexUtils {

    public static boolean wildcardEquals(String wildcard, String path) {
        if (wildcard == null || path == null) {
            return false;
        }
        String regex = wildcard.trim().replace(".", "\\.").replace("**", "*").replace("*", ".*");
        return Pattern.compile(getRegPath(regex)).matcher(path).matches();
    }

    /**
     * Lets a "/.*&#47;" segment of a regex also match a single "/", so "/.*&#47;.*\.html" matches "/index.html".
     */
    public static String getRegPath(String regex) {
        return regex.replace("/.*/", "/(.*/)?");
    }
}
