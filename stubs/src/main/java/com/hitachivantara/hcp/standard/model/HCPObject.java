package com.hitachivantara.hcp.standard.model;

import java.io.InputStream;

/**
 * Stand-in for the HCP SDK (not served by any registry): an object read from a namespace.
 */
public class HCPObject {

    private final InputStream content;

    public HCPObject(InputStream content) {
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }
}
