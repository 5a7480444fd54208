package com.hitachivantara.core.http.client;

import com.hitachivantara.core.http.Protocol;

/**
 * Stand-in for the HCP SDK (not served by any registry): client settings, only the protocol.
 */
public class ClientConfiguration {

    private Protocol protocol = Protocol.HTTPS;

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
