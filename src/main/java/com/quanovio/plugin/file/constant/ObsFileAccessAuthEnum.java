/*
 * Maps the numeric string codes used by callers to the object storage SDK's canned access control
 * lists. Each constant pairs a code with one ACL, and the static lookup turns a code into that
 * ACL.
 */
package com.quanovio.plugin.file.constant;

import com.obs.services.model.AccessControlList;

/**
 * 对象存储 文件权限枚举
 */
public enum ObsFileAccessAuthEnum {
    /**
     * Codes start at "1" and there is no "0" entry, so a default code of "0" finds no match here.
     */
    REST_CANNED_PRIVATE("1", AccessControlList.REST_CANNED_PRIVATE),
    REST_CANNED_PUBLIC_READ("2", AccessControlList.REST_CANNED_PUBLIC_READ),
    REST_CANNED_PUBLIC_READ_WRITE("3", AccessControlList.REST_CANNED_PUBLIC_READ_WRITE),
    REST_CANNED_PUBLIC_READ_DELIVERED("4", AccessControlList.REST_CANNED_PUBLIC_READ_DELIVERED),
    REST_CANNED_PUBLIC_READ_WRITE_DELIVERED("5", AccessControlList.REST_CANNED_PUBLIC_READ_WRITE_DELIVERED),
    REST_CANNED_AUTHENTICATED_READ("6", AccessControlList.REST_CANNED_AUTHENTICATED_READ),
    REST_CANNED_BUCKET_OWNER_READ("7", AccessControlList.REST_CANNED_BUCKET_OWNER_READ),
    REST_CANNED_BUCKET_OWNER_FULL_CONTROL("8", AccessControlList.REST_CANNED_BUCKET_OWNER_FULL_CONTROL),
    REST_CANNED_LOG_DELIVERY_WRITE("9", AccessControlList.REST_CANNED_LOG_DELIVERY_WRITE)
    ;
    private final String code;
    private final AccessControlList accessAuth;

    ObsFileAccessAuthEnum(String code, AccessControlList accessAuth) {
        this.code = code;
        this.accessAuth = accessAuth;
    }

    public String getCode() {
        return code;
    }

    public AccessControlList getAccessAuth() {
        return accessAuth;
    }

    /**
     * Scans the constants in declaration order and compares each stored code with equals, so a
     * null or unknown code such as "0" or "10" returns null rather than throwing. For example "2"
     * returns REST_CANNED_PUBLIC_READ.
     */
    public static AccessControlList getAccessControlByCode (String code){
        for (ObsFileAccessAuthEnum anEnum : values()) {
            if (anEnum.getCode().equals(code)) {
                return anEnum.getAccessAuth();
            }
        }
        return null;
    }

}
