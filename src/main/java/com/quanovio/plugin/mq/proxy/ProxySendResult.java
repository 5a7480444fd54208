package com.quanovio.plugin.mq.proxy;

import lombok.Data;

import java.io.Serializable;

/**
 * Result of a send: the message id and the status (SEND_OK, the broker's status name, or SEND_FAIL).
 */
@Data
public class ProxySendResult implements Serializable {

    private static final long serialVersionUID = -2404622426925472352L;

    private String msgId;

    private String status;
}
