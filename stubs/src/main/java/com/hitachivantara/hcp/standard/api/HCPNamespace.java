package com.hitachivantara.hcp.standard.api;

import com.hitachivantara.common.ex.HSCException;
import com.hitachivantara.hcp.standard.model.HCPObject;
import com.hitachivantara.hcp.standard.model.PutObjectResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the HCP SDK (not served by any registry): a namespace client that stores and reads
 * objects with plain HTTP PUT and GET under {@code <protocol>://<endpoint>/<namespace>/<key>}
 * (the local object store stand-in serves them).
 */
public class HCPNamespace {

    private final String baseUrl;

    public HCPNamespace(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public PutObjectResult putObject(String key, InputStream content) throws HSCException {
        try {
            HttpURLConnection connection = open(key, "PUT");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                content.transferTo(out);
            }
            check(connection);
            return new PutObjectResult(key);
        } catch (IOException e) {
            throw new HSCException("put " + key + " failed", e);
        }
    }

    public HCPObject getObject(String key) throws HSCException {
        try {
            HttpURLConnection connection = open(key, "GET");
            check(connection);
            return new HCPObject(connection.getInputStream());
        } catch (IOException e) {
            throw new HSCException("get " + key + " failed", e);
        }
    }

    /**
     * Connections carry only the method and URL, with no authorization header, unlike the SDK's
     * namespace client, which authenticates each call.
     */
    private HttpURLConnection open(String key, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + (key.startsWith("/") ? "" : "/") + key).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    private static void check(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
    }
}
