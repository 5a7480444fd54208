package com.hitachivantara.hcp.build;

/**
 * Stand-in for the HCP SDK (not served by any registry): entry point of the client builders.
 */
public final class HCPClientBuilder {

    private HCPClientBuilder() {
    }

    public static HCPNamespaceClientBuilder defaultHCPClient() {
        return new HCPNamespaceClientBuilder();
    }
}
