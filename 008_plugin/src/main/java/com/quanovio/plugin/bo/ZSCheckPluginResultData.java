/*
 * Builds the result returned for a token request. A success result carries the access token and
 * its expiry as text; an error result carries only the failure message. Both constructors are
 * private, so the static factories are the usual way to create one, though the Lombok setters can
 * still change fields afterwards.
 */
package com.quanovio.plugin.bo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ZSCheckPluginResultData implements Serializable {
    /**
     * SimpleDateFormat is not thread-safe, so this one shared instance is locked in success()
     * around every format call.
     */
    private static final SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ZSCheckPluginResultData() {
    }

    /**
     * 成功结果：success=true，desc=执行成功
     *
     * @param access_token  access_token
     * @param expires_at    access_token 过期时间
     */
    private ZSCheckPluginResultData(final String access_token, final String expires_at) {
        this.success = true;
        this.desc = "执行成功";
        this.access_token = access_token;
        this.expires_at = expires_at;
    }

    /**
     * Turns the Date into text shaped like yyyy-MM-dd HH:mm:ss, with a 24-hour clock, before
     * building the result; a null date makes format throw.
     */
    public static ZSCheckPluginResultData success(final String access_token, final Date expires_at) {
        final String expires;
        synchronized (timeformat) {
            expires = timeformat.format(expires_at);
        }
        return new ZSCheckPluginResultData(access_token, expires);
    }

    /**
     * Leaves access_token and expires_at null, so an error result carries only success=false and
     * the message.
     */
    public static ZSCheckPluginResultData error(final String resultMsg) {
        ZSCheckPluginResultData result = new ZSCheckPluginResultData();
        result.setSuccess(false);
        result.setDesc(resultMsg);
        return result;
    }

    private Boolean success;
    private String desc;
    private String access_token;
    private String expires_at;
}
