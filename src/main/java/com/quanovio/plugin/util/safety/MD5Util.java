package com.quanovio.plugin.util.safety;

import cn.hutool.crypto.SecureUtil;

public class MD5Util {

    /**
     * @return the MD5 of the UTF-8 bytes of str as 32 lower-case hex characters
     */
    public static String getMD5String(String str) {
        return SecureUtil.md5(str);
    }
}
