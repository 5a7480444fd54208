/*
 * Builds a serializable log record from a ProxyMessage, copying its id, subject and tag and
 * turning its epoch-millisecond timestamps into readable local times plus an elapsed-time string.
 */
package com.quanovio.plugin.mq.proxy;

import lombok.Data;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@Data
public class ProxyMessageLog implements Serializable {

    private static final long serialVersionUID = -8785431206127922660L;

    private String messageId;

    private String subject;

    private String tag;

    private String bornTime;

    private String consumeTime;

    private String duringTime;

    public ProxyMessageLog(ProxyMessage proxyMessage) {
        this.messageId = proxyMessage.getMessageId();
        this.subject = proxyMessage.getSubject();
        this.tag = proxyMessage.getTag();
        // A zero timestamp counts as unset, so the matching string field stays null.
        if (proxyMessage.getBornTime() != 0) {
            this.bornTime = parseTime(proxyMessage.getBornTime());
        }
        if (proxyMessage.getConsumeTime() != 0) {
            this.consumeTime = parseTime(proxyMessage.getConsumeTime());
        }
        // The duration is set only when both timestamps are present, e.g. born 1000 and consumed
        // 1250 gives "250ms".
        if (proxyMessage.getBornTime() != 0 && proxyMessage.getConsumeTime() != 0) {
            long timeDifference = proxyMessage.getConsumeTime() - proxyMessage.getBornTime();
            this.duringTime = timeDifference + "ms";
        }
    }

    /**
     * Converts epoch milliseconds in the JVM's default zone to second precision, so milliseconds
     * are dropped from the text.
     */
    private String parseTime(long time) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time),
            ZoneId.systemDefault());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return dateTime.format(formatter);
    }

}
