package com.hitachivantara.core.http;

/**
 * Stand-in for the HCP SDK (not served by any registry): the protocol of the namespace endpoint.
 */
public enum Protocol {
    HTTP, HTTPS
}
