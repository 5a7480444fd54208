/*
 * Builds the request head of the call envelope through a fluent chain. The caller sets the app id
 * and timestamp, then calls genTransId, then genToken, then build. The token signs the transaction
 * id, so genTransId must run before genToken. Both formatters are static and shared by every
 * builder, which is why each use is synchronized.
 */
package com.quanovio.plugin.tapclient.dto.builder;

import com.quanovio.plugin.tapclient.dto.UniBssHead;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.util.DigestUtils;

// UniBssHead的建造者
public final class UniBssHeadBuilder {
    private String appId;
    private Date timestamp;
    private String transId;
    private String token;
    private List<Object> reserved;
    /**
     * SimpleDateFormat keeps mutable state, so every use of either shared instance is wrapped in a
     * synchronized block on that instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    private UniBssHeadBuilder() {
    }

    public static UniBssHeadBuilder anUniBssHead() {
        return new UniBssHeadBuilder();
    }

    public UniBssHeadBuilder withAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public UniBssHeadBuilder withTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public UniBssHeadBuilder withTransId(String transId) {
        this.transId = transId;
        return this;
    }

    public UniBssHeadBuilder withReserved(List<Object> reserved) {
        this.reserved = reserved;
        return this;
    }

    /**
     * Needs timestamp set first; the result is the 17-digit millisecond timestamp followed by six
     * random digits, 23 characters in all.
     */
    public UniBssHeadBuilder genTransId() {
        // 时间戳加6位随机数
        synchronized (sdf1) {
            transId = sdf1.format(timestamp) + getRandomNumberInRange(100000, 999999);
        }
        return this;
    }

    /**
     * The signature covers appId, timestamp and transId, so those must be set before this call,
     * and later changes to them are not reflected in the token.
     */
    public UniBssHeadBuilder genToken(String appSecret) {
        // 验签规则: md5(APP_ID+APP_ID的值+TIMESTAMP+TIMESTAMP的值+TRANS_ID+TRANS_ID的值+APP_SECRET)
        String formattedTimestamp;
        synchronized (sdf) {
            formattedTimestamp = sdf.format(this.timestamp);
        }
        String signStr = "APP_ID" + this.appId + "TIMESTAMP" + formattedTimestamp + "TRANS_ID" + this.transId + appSecret;
        token = DigestUtils.md5DigestAsHex(signStr.getBytes());
        return this;
    }

    // 方法用于生成随机数
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        // With 100000 and 999999, the span is 900000, so the result falls in 100000..999999 and
        // always has six digits.
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    public UniBssHead build() {
        UniBssHead uniBssHead = new UniBssHead();
        uniBssHead.setAppId(appId);
        uniBssHead.setTimestamp(timestamp);
        uniBssHead.setTransId(transId);
        uniBssHead.setReserved(reserved);
        uniBssHead.setToken(token);
        return uniBssHead;
    }
}
