package com.quanovio.plugin.pluginjobs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

/**
 * An outside token (or account list) service on localhost: records each request's body, Content-Type and query and
 * answers 200 with {@link #answer} and {@link #answerHeaders}.
 */
class TokenEndpoint implements AutoCloseable {

    private final HttpServer server;

    volatile String answer = "{\"success\":true,\"result\":{\"access_token\":\"tk-1\",\"expires_in\":7200}}";

    final List<String> bodies = new CopyOnWriteArrayList<>();

    final List<String> contentTypes = new CopyOnWriteArrayList<>();

    final List<String> queries = new CopyOnWriteArrayList<>();

    /** Headers of the answer; the JDK server sends their names as "X-token" (first letter upper, the rest lower). */
    final Map<String, String> answerHeaders = new HashMap<>();

    TokenEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            answerHeaders.forEach(exchange.getResponseHeaders()::set);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
    }

    String lastBody() {
        return bodies.get(bodies.size() - 1);
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /**
     * Holds the database lock of this name until closed: a plugin's tests share its tables with the same tests run
     * at the same time by other builds on this database.
     */
    static AutoCloseable lock(DataSource dataSource, String name) throws SQLException {
        Connection connection = dataSource.getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute("SELECT GET_LOCK('" + name + "', 300)");
        }
        return () -> {
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT RELEASE_LOCK('" + name + "')");
            } finally {
                connection.close();
            }
        };
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
