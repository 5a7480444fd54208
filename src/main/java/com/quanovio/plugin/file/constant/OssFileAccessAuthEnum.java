/*
 * Turns the string permission codes "0" to "3" into the OSS SDK's canned ACL values, using the
 * same numbering as the privateCode parameter of FileClient.setObjectAcl.
 */
package com.quanovio.plugin.file.constant;

import com.aliyun.oss.model.CannedAccessControlList;

/**
 * 文件权限枚举
 */
public enum OssFileAccessAuthEnum {
    REST_CANNED_DEFAULT("0", CannedAccessControlList.Default),
    REST_CANNED_PRIVATE("1", CannedAccessControlList.Private),
    REST_CANNED_PUBLIC_READ("2", CannedAccessControlList.PublicRead),
    REST_CANNED_PUBLIC_READ_WRITE("3", CannedAccessControlList.PublicReadWrite)
    ;
    private final String code;
    private final CannedAccessControlList accessAuth;


    OssFileAccessAuthEnum(String code, CannedAccessControlList accessAuth) {
        this.code = code;
        this.accessAuth = accessAuth;
    }

    public String getCode() {
        return code;
    }

    public CannedAccessControlList getAccessAuth() {
        return accessAuth;
    }

    /**
     * Linear scan over the four constants; a null or unmatched code, such as "4", yields null, so
     * callers must handle a missing ACL.
     */
    public static CannedAccessControlList getAccessControlByCode (String code){
        for (OssFileAccessAuthEnum anEnum : values()) {
            if (anEnum.getCode().equals(code)) {
                return anEnum.getAccessAuth();
            }
        }
        return null;
    }

}
