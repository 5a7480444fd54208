/*
 * Result object for the access-token flow. A success result carries a token and a formatted
 * expiry, while an error result carries only a message and leaves the token and expiry null.
 */
package com.quanovio.plugin.bo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class ZSCheckPluginResultData implements Serializable {
    private Boolean success;
    private String desc;
    private String access_token;
    private String expires_at;

    private ZSCheckPluginResultData() {
    }

    private ZSCheckPluginResultData(String token, String expiresAt) {
        this.success = true;
        this.desc = "执行成功";
        this.access_token = token;
        this.expires_at = expiresAt;
    }

    public static ZSCheckPluginResultData success(String token, Date expiresAt) {
        // Formats the expiry as year-month-day hours:minutes:seconds in the JVM default time zone.
        // A new formatter is made on each call, so no instance is shared between threads.
        return new ZSCheckPluginResultData(token, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiresAt));
    }

    public static ZSCheckPluginResultData error(String resultMsg) {
        ZSCheckPluginResultData result = new ZSCheckPluginResultData();
        result.setSuccess(false);
        result.setDesc(resultMsg);
        return result;
    }
}
