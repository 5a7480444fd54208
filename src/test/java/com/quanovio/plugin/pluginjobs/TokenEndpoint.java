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
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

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
     * Runs the call while the signed-in demo user's tenant (1001) has an app in region R001 (portal stand-in rows,
     * removed afterwards), which the plugins' extension info looks up.
     */
    static <T> T withTenantApp(JdbcTemplate jdbc, Supplier<T> call) {
        jdbc.update("INSERT IGNORE INTO portal_app (app_id, app_name, app_code, tenant_id, region_code, cluster_id) VALUES (1001, 'tenant-app', 'app1001', 1001, 'R001', 1)");
        jdbc.update("INSERT IGNORE INTO portal_region (region_id, region_code, region_name, region_type, app_id, cluster_id) VALUES (1001, 'R001', 'region-one', 0, 1001, 1)");
        try {
            return call.get();
        } finally {
            jdbc.update("DELETE FROM portal_region WHERE region_id = 1001");
            jdbc.update("DELETE FROM portal_app WHERE app_id = 1001");
        }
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
