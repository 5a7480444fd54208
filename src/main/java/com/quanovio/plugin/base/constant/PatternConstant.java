package com.quanovio.plugin.base.constant;

import java.util.regex.Pattern;

/**
 * @Description: 正则常量
 */
public class PatternConstant {

    /**
     * emoji 表情
     */
    public static final Pattern EMOJI = Pattern.compile("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{FE0F}]");
}
