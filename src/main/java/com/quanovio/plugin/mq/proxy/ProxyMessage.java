package com.quanovio.plugin.mq.proxy;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A message sent and received through the proxy; carried as JSON by the Redis strategy and the resend cache.
 */
@Data
@NoArgsConstructor
public class ProxyMessage implements Serializable {

    private static final long serialVersionUID = 3270113958726370714L;

    private String messageId;

    private String subject;

    private String tag;

    private String key;

    private String content;

    /**
     * 0 sent, 1 send failed, 2 consumed, 3 consume failed
     */
    private int status;

    private long bornTime;

    private long consumeTime;

    /**
     * failed sends so far; the resend timer gives up after 4
     */
    private int failNum;

    private String queueName;

    private String delaySendTime;

    public ProxyMessage(String subject, String tag, String content) {
        this.subject = subject;
        this.tag = tag;
        this.content = content;
        this.bornTime = System.currentTimeMillis();
    }
}
