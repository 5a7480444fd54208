/*
 * Keeps every object in one static sorted map keyed by "bucket/key", shared by all request
 * threads; multipart uploads stage parts in a second map until the completing POST joins them.
 */
package com.quanovio.stubs.objectstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud object stores the file clients talk to (Aliyun OSS, Huawei OBS, MinIO,
 * Tencent COS, Hitachi HCP), which cannot be had here. One in-memory HTTP server, path style
 * ({@code /<bucket>/<key>}; a key's leading slashes are dropped, as MinIO does), no signature
 * check, answering the calls the clients make: PUT an object (or {@code ?acl}), GET and HEAD it,
 * DELETE it, GET a bucket listing ({@code ?prefix=}, OSS/S3 {@code ListBucketResult} XML) and
 * GET {@code ?location}.
 */
public final class ObjectStoreServer {

    public static final int DEFAULT_PORT = 9000;

    private static final Map<String, byte[]> OBJECTS = new ConcurrentSkipListMap<>();

    /** parts of the multipart uploads in progress, by "uploadId/partNumber" */
    private static final Map<String, byte[]> PARTS = new ConcurrentSkipListMap<>();

    private static HttpServer server;

    private ObjectStoreServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /**
     * Starts the server on 127.0.0.1:port unless it (or another copy of it) already listens there.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ObjectStoreServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("^/+", "").replaceFirst("/+", "/");
            String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            boolean bucketOnly = !path.contains("/") || path.endsWith("/") && path.indexOf('/') == path.length() - 1;
            if (query.matches("(.*&)?(acl|location)(=.*|&.*)?")) {
                exchange.getRequestBody().readAllBytes();
                // A PUT ?acl is dropped and GET ?acl gets an empty body, where S3 returns an
                // AccessControlPolicy document.
                reply(exchange, 200, query.contains("location")
                        ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LocationConstraint>us-east-1</LocationConstraint>" : "");
            } else if (query.contains("uploadId=") || query.matches("(.*&)?uploads(=.*|&.*)?")) {
                multipart(exchange, method, path, query);
            } else if ("GET".equals(method) && bucketOnly) {
                reply(exchange, 200, listing(path.replace("/", ""), param(query, "prefix")));
            } else if ("PUT".equals(method)) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                // Buckets are never created or checked, where S3 answers NoSuchBucket.
                if (!bucketOnly) {
                    OBJECTS.put(path, body);
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                reply(exchange, 200, "");
            } else if ("DELETE".equals(method)) {
                OBJECTS.remove(path);
                exchange.sendResponseHeaders(204, -1);
            } else if (bucketOnly) {
                reply(exchange, 200, "");
            } else if (!OBJECTS.containsKey(path)) {
                reply(exchange, 404, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><Key>" + xml(path) + "</Key><RequestId>0</RequestId></Error>");
            } else {
                byte[] body = OBJECTS.get(path);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                // Both headers are fixed, where real stores return the stored type and upload
                // time; Range requests are ignored.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    exchange.getResponseBody().write(body);
                }
            }
        }
    }

    /**
     * S3 multipart upload (MinIO sends a stream of unknown size this way): start, parts, complete.
     */
    private static void multipart(HttpExchange exchange, String method, String path, String query) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String uploadId = param(query, "uploadId");
        if (uploadId.isEmpty()) {
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult><Bucket>"
                    + xml(path.substring(0, path.indexOf('/'))) + "</Bucket><Key>" + xml(path.substring(path.indexOf('/') + 1))
                    + "</Key><UploadId>" + md5(path.concat(String.valueOf(System.nanoTime())).getBytes(StandardCharsets.UTF_8))
                    + "</UploadId></InitiateMultipartUploadResult>");
        } else if ("PUT".equals(method)) {
            PARTS.put(uploadId + "/" + String.format("%05d", Integer.parseInt(param(query, "partNumber"))), body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            reply(exchange, 200, "");
        } else if ("POST".equals(method)) {
            java.io.ByteArrayOutputStream object = new java.io.ByteArrayOutputStream();
            // The POST body's part list is ignored: every stored part joins in part-number order,
            // and an unknown uploadId yields an empty object rather than NoSuchUpload.
            for (String part : PARTS.keySet()) {
                if (part.startsWith(uploadId + "/")) {
                    object.write(PARTS.remove(part));
                }
            }
            OBJECTS.put(path, object.toByteArray());
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><Location>/" + xml(path)
                    + "</Location><Bucket>" + xml(path.substring(0, path.indexOf('/'))) + "</Bucket><Key>"
                    + xml(path.substring(path.indexOf('/') + 1)) + "</Key><ETag>\"" + md5(object.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else {
            PARTS.keySet().removeIf(part -> part.startsWith(uploadId + "/"));
            exchange.sendResponseHeaders(204, -1);
        }
    }

    private static String listing(String bucket, String prefix) {
        // Never paged: IsTruncated stays false and max-keys, marker and delimiter are ignored,
        // while S3 returns at most 1000 keys per page.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>")
                .append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker></Marker>"
                        + "<MaxKeys>1000</MaxKeys><Delimiter></Delimiter><IsTruncated>false</IsTruncated>");
        String start = bucket + "/" + prefix;
        for (Map.Entry<String, byte[]> entry : OBJECTS.entrySet()) {
            if (entry.getKey().startsWith(start)) {
                xml.append("<Contents><Key>").append(xml(entry.getKey().substring(bucket.length() + 1)))
                        .append("</Key><LastModified>2024-01-01T00:00:00.000Z</LastModified><ETag>\"")
                        .append(md5(entry.getValue())).append("\"</ETag><Type>Normal</Type><Size>").append(entry.getValue().length)
                        .append("</Size><StorageClass>Standard</StorageClass><Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
            }
        }
        return xml.append("</ListBucketResult>").toString();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.getResponseHeaders().set("x-oss-request-id", "0");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
