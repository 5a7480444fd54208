package com.hitachivantara.hcp.build;

import com.hitachivantara.common.ex.HSCException;
import com.hitachivantara.core.http.client.ClientConfiguration;
import com.hitachivantara.hcp.common.auth.LocalCredentials;
import com.hitachivantara.hcp.standard.api.HCPNamespace;

/**
 * Stand-in for the HCP SDK (not served by any registry): builds a namespace client
 * ({@code bulid} is the SDK's own spelling).
 */
public class HCPNamespaceClientBuilder {

    private ClientConfiguration clientConfiguration = new ClientConfiguration();
    private LocalCredentials credentials;
    private String endpoint;
    private String namespace;

    public HCPNamespaceClientBuilder withClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
        return this;
    }

    public HCPNamespaceClientBuilder withCredentials(LocalCredentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public HCPNamespaceClientBuilder withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public HCPNamespaceClientBuilder withNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public HCPNamespace bulid() throws HSCException {
        if (endpoint == null || namespace == null || credentials == null) {
            throw new HSCException("endpoint, namespace and credentials are required", null);
        }
        // The credentials are only checked for presence and never passed to the namespace client,
        // so no request is authenticated, unlike the SDK's builder, whose client signs requests
        // with them.
        return new HCPNamespace(clientConfiguration.getProtocol().name().toLowerCase() + "://" + endpoint + "/" + namespace);
    }
}
