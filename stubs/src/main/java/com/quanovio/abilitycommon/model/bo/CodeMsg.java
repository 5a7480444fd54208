package com.quanovio.abilitycommon.model.bo;

import java.util.regex.Matcher;

/**
 * Stand-in for the gateway library's answer codes; fillArgs gives a copy with the first "%s"
 * placeholders replaced by the arguments, so it can be chained.
 */
public class CodeMsg {

    public static final CodeMsg E_PLUGIN_ERROR = new CodeMsg("E0300", "插件执行失败%s");
    public static final CodeMsg REDIS_TOKEN_ERROR = new CodeMsg("E0301", "缓存token获取失败%s");

    private final String rspCode;

    private final String rspDesc;

    public CodeMsg(String rspCode, String rspDesc) {
        this.rspCode = rspCode;
        this.rspDesc = rspDesc;
    }

    public CodeMsg fillArgs(Object... args) {
        String desc = rspDesc;
        for (Object arg : args) {
            desc = desc.replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return new CodeMsg(rspCode, desc);
    }

    public String getRspCode() {
        return rspCode;
    }

    public String getRspDesc() {
        return rspDesc;
    }

    @Override
    public String toString() {
        return rspCode + ":" + rspDesc;
    }
}
