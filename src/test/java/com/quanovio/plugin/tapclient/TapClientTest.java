/*
 * Starts a local HttpServer as the TAP endpoint and a small Spring context built from
 * TapClientConfig, whose tap.* properties point at that server, then calls OrderApi through the
 * proxy from TapClientInvocationHandler.bind. The handler accepts a request only if UNI_BSS_HEAD's
 * TOKEN is the MD5 hex of APP_ID, TIMESTAMP and TRANS_ID name-value pairs followed by the secret.
 * It answers 40001 for a bad sign, 00000 for order o1 and 40404 otherwise. Tests expect the
 * QRYORDER_RSP body on success and a TapCallEx on an error code.
 */
package com.quanovio.plugin.tapclient;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.tapclient.annotation.TapMethod;
import com.quanovio.plugin.tapclient.config.TapClientConfig;
import com.quanovio.plugin.tapclient.exception.TapCallEx;
import com.quanovio.plugin.tapclient.proxy.TapClientInvocationHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.util.DigestUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A @TapMethod interface bound by TapClientInvocationHandler calls a TAP endpoint on localhost.
 */
class TapClientTest {

    public interface OrderApi {
        /**
         * The server serves /tap/order/qry and reads QRYORDER_REQ, so the base URL is joined with
         * path and the upper-cased serviceCode names the body object.
         */
        @TapMethod(serviceCode = "qryOrder", path = "/order/qry")
        JSONObject qryOrder(Map<String, Object> req);
    }

    private HttpServer server;
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void start() throws Exception {
        // Port 0 takes a free port, which is read back for tap.base-url.key.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tap/order/qry", exchange -> {
            JSONObject req = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject head = req.getJSONObject("UNI_BSS_HEAD");
            String sign = "APP_ID" + head.getString("APP_ID") + "TIMESTAMP" + head.getString("TIMESTAMP")
                    + "TRANS_ID" + head.getString("TRANS_ID") + "s3cret";
            boolean signed = DigestUtils.md5DigestAsHex(sign.getBytes(StandardCharsets.UTF_8)).equals(head.getString("TOKEN"));
            String orderId = req.getJSONObject("UNI_BSS_BODY").getJSONObject("QRYORDER_REQ").getString("orderId");
            // A bad signature wins over the order check; among signed requests only o1 succeeds.
            String code = !signed ? "40001" : "o1".equals(orderId) ? "00000" : "40404";
            String answer = "{\"UNI_BSS_HEAD\":{\"RESP_CODE\":\"" + code + "\",\"RESP_DESC\":\"desc " + code + "\"},"
                    + "\"UNI_BSS_BODY\":{\"QRYORDER_RSP\":{\"orderId\":\"" + orderId + "\",\"state\":\"paid\"}}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        context = new AnnotationConfigApplicationContext();
        // The secret here must equal the one the handler appends, and success-code names the
        // RESP_CODE treated as success.
        TestPropertyValues.of("tap.app-id.key=app1", "tap.app-secret.key=s3cret", "tap.success-code=00000",
                "tap.base-url.key=http://127.0.0.1:" + server.getAddress().getPort() + "/tap").applyTo(context);
        context.register(TapClientConfig.class);
        context.refresh();
    }

    @AfterEach
    void stop() {
        context.close();
        server.stop(0);
    }

    private OrderApi api() {
        return (OrderApi) context.getBean(TapClientInvocationHandler.class).bind(OrderApi.class);
    }

    @Test
    void signedRequestIsSentAndTheAnswerDecoded() {
        JSONObject rsp = api().qryOrder(Map.of("orderId", "o1"));
        assertEquals("paid", rsp.getString("state"));
        assertEquals("o1", rsp.getString("orderId"));
    }

    @Test
    void errorAnswerRaisesTapCallEx() {
        TapCallEx ex = assertThrows(TapCallEx.class, () -> api().qryOrder(Map.of("orderId", "o2")));
        assertEquals("40404", ex.getCode());
        assertEquals("desc 40404", ex.getMessage());
    }

    @Test
    void proxyAnswersEqualsAndHashCode() {
        OrderApi api = api();
        // equals and hashCode on the proxy are answered locally by identity instead of becoming
        // TAP calls.
        assertEquals(api, api);
        assertEquals(System.identityHashCode(api), api.hashCode());
    }
}
