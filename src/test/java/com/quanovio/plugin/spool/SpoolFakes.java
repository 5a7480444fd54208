/*
 * Serves every outside system the spool calls from one localhost HTTP server, choosing the reply
 * by request path, and records each call in static collections that tests fill (SUPPLIER, FAILING)
 * or inspect (DELETED, PUSHED, XXL). start must run before task, because task stores URLs built
 * from base, and base stays null until the server is up. All state is static and never reset, so
 * tests share it and depend on uid for ids that cannot collide. post logs in once and reuses the
 * token for all later requests.
 */
package com.quanovio.plugin.spool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.security.SecurityJobsTest;
import com.sun.net.httpserver.HttpServer;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * The outside systems of the spool served on localhost (supplier ESB get/delete, push receiver, business check,
 * xxl-job admin), and small helpers for the spool tests.
 */
final class SpoolFakes {

    /**
     * For each supplier hsn, a queue of batches, each written as JSON array text; every /esb/get
     * call takes one batch.
     */
    static final Map<String, Queue<String>> SUPPLIER = new ConcurrentHashMap<>();
    static final List<String> DELETED = new CopyOnWriteArrayList<>();
    static final List<String> PUSHED = new CopyOnWriteArrayList<>();
    /**
     * Substrings that make /push answer code 1; a test adds its hsn so that every push naming that
     * supplier fails.
     */
    static final List<String> FAILING = new CopyOnWriteArrayList<>();
    static final List<String> XXL = new CopyOnWriteArrayList<>();
    /**
     * Seeded from the clock modulo 100000000, so separate runs start from different counters.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    /**
     * Null until start has bound the server; it also serves as the already-started flag.
     */
    static String base;
    private static String token;

    private SpoolFakes() {
    }

    /**
     * Because the method is synchronized and checks base first, repeated calls from several test
     * classes start only one server.
     */
    static synchronized void start() throws IOException {
        if (base != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // This default reply applies to every path not matched below, unknown paths included.
            String reply = "{\"code\":\"0\"}";
            if (path.equals("/esb/get")) {
                Queue<String> queue = SUPPLIER.get(JSON.parseObject(body).getString("hsn"));
                // A missing queue and an emptied one both give null, so the supplier answers with
                // an empty batch.
                String batch = queue == null ? null : queue.poll();
                // The batch text is spliced in raw: a queue holding "[m1,m2]" yields
                // {"result":[m1,m2]} once and {"result":[]} on every later call.
                reply = "{\"result\":" + (batch == null ? "[]" : batch) + "}";
            } else if (path.equals("/esb/del")) {
                DELETED.add(JSON.parseObject(body).getString("id"));
            } else if (path.equals("/push")) {
                PUSHED.add(body);
                // The match is by substring over the whole body, so any FAILING entry found
                // anywhere in it fails the push.
                if (FAILING.stream().anyMatch(body::contains)) {
                    reply = "{\"code\":\"1\",\"message\":\"down\"}";
                }
            } else if (path.equals("/check")) {
                // A body containing fail gets code 1; a message whose note is fail is how a test
                // trips the business check.
                reply = body.contains("fail") ? "{\"code\":\"1\"}" : reply;
            } else if (path.startsWith("/xxl/")) {
                XXL.add(path + "?" + body);
                // pageList always reports one job with id 7, which a delete then removes by that
                // id.
                reply = path.endsWith("pageList") ? "{\"data\":[{\"id\":\"7\"}]}" : reply;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // base is set only after the server has started, so a non-null base means the fakes are
        // reachable.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** a fresh id, none being the prefix of another */
    static String uid() {
        // The closing x keeps ids from being prefixes of each other: without it uid12 would be a
        // prefix of uid123, and substring checks such as FAILING matches or PUSHED searches could
        // hit the wrong supplier.
        return "uid" + SEQ.incrementAndGet() + "x";
    }

    /**
     * One task on a new supplier hsn, message type 5: garbage rule $.result.status == 1, duplicates by
     * $.result.orderId, business check at /check, retry rules of both spool types ("1,5,10", 2 times).
     * Returns the hsn; the task id is "t" + hsn, the group id "g" + hsn.
     */
    static String task(JdbcTemplate jdbc, int batch) {
        String hsn = uid();
        jdbc.update("insert into msg_group_rules (msg_type_group_id, msg_types, msg_hsns, types_desc, task_cron) values (?,?,?,?,?)",
                "g" + hsn, "5", hsn, "order", "0 0/5 * * * ?");
        // is_running starts at 0, the value tests poll for to see that a run has finished; the
        // batch argument fills msg_batch_switch, and the other switches are fixed on.
        jdbc.update("insert into msg_task_rules (msg_task_id, msg_type_group_id, msg_task_get_esb, msg_task_del_esb, msg_task_push_path,"
                        + " msg_rechecking_switch, msg_garbage_switch, msg_business_switch, msg_batch_switch, msg_batch_switch_after,"
                        + " msg_task_switch, msg_task_pool_size, msg_task_batch_size, msg_task_batch_num, is_running, msg_task_desc, updated_time)"
                        + " values (?,?,?,?,?,1,1,1,?,0,1,2,10,2,0,?,now())",
                "t" + hsn, "g" + hsn, base + "/esb/get", base + "/esb/del", base + "/push", batch, "task of " + hsn);
        // There is no column list, so the values follow the table's column order.
        jdbc.update("insert into msg_garbage_field values (?,?,?,?,?,?)", "gf" + hsn, "5", hsn, "$.result.status", "==", "1");
        jdbc.update("insert into msg_rechecking_field (rechecking_field_id, msg_type, msg_hsn, field_rule_obtain, msg_order) values (?,?,?,?,1)",
                "rf" + hsn, "5", hsn, "$.result.orderId");
        jdbc.update("insert into msg_business_rules (business_rule_id, msg_task_id, msg_type, msg_hsn, business_esb) values (?,?,?,?,?)",
                "br" + hsn, "t" + hsn, "5", hsn, base + "/check");
        for (String spoolType : new String[]{"0", "1"}) {
            // Spool types 0 and 1 each get a rule whose id is rr + type + hsn; the retry job key
            // checked in SpoolJobsTest embeds rr0 + hsn.
            jdbc.update("insert into spool_retry_rules values (?,?,?,?,?,?,?,?)", "rr" + spoolType + hsn, "5", hsn, spoolType, 2, "1,5,10", 1, "");
        }
        return hsn;
    }

    /** message n of a supplier, order ids are per supplier */
    static String msg(String hsn, String n, String order, int status, String note) {
        // The message id is hsn + n and the order id is hsn + order; for example, hsn uid5x with n
        // 1 gives id uid5x1, and two messages of one supplier with the same order share an order
        // id.
        return "{\"id\":\"" + hsn + n + "\",\"type\":5,\"time\":\"2026-01-01 10:00:00\",\"result\":{\"orderId\":\"" + hsn + order
                + "\",\"status\":" + status + ",\"note\":\"" + note + "\"}}";
    }

    static JSONObject post(TestRestTemplate rest, String path, Object body) {
        if (token == null) {
            // Logs in on the first call and caches the token in a static field for every later
            // request from any test.
            token = SecurityJobsTest.loginDemo(rest);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("auth-token", token);
        // Strings are sent as they are, so tests can post raw JSON; maps and arrays are serialized
        // with fastjson.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        String reply = rest.postForObject(path, new HttpEntity<>(json, headers), String.class);
        // The reply of every endpoint is read as a JSON object.
        return JSON.parseObject(reply);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 150 times, 100 ms apart, for about 15 seconds in all; on timeout it returns
        // quietly, so the caller's asserts report the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
