/*
 * Drives the XML script engine end to end: each test passes a JSON message and an INTERFACE script
 * to InterfaceService.doService and checks the JSON it returns. Scripts read and write the message
 * through $.system.base paths and keep scratch values under $.system.variable paths, and the
 * asserts expect only the base writes to come back as keys of the result. The first test starts a
 * local HTTP echo server so the script's Http calls have a real target, and stops it in a finally
 * block. The other tests cover a refused root element, ELSE and object iteration, int and null
 * typing, division, widened reflection and an unclosed path wildcard.
 */
package com.quanovio.plugin.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.api.InterfaceService;
import com.quanovio.plugin.exception.InterfaceException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/** The XML script engine of 005 run through its own beans, without the database. */
@SpringJUnitConfig(InterfaceServiceTest.Config.class)
class InterfaceServiceTest {

    /**
     * The context holds only the two imported implementations plus whatever components the parse
     * and path packages declare.
     */
    @Configuration
    @ComponentScan({"com.quanovio.plugin.service.parse", "com.quanovio.plugin.service.path"})
    @Import({InterfaceServiceImpl.class, DataProcessingServiceImpl.class})
    static class Config {
    }

    @Autowired
    private InterfaceService interfaceService;

    @Test
    void runsScriptOverMessage() throws Exception {
        // Binding to port 0 lets the OS pick a free port, which is read back from getAddress when
        // the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The reply echoes the raw query string and the HTTP method, so the GET call can be
            // checked for how params were encoded and the POST calls for the method used; a
            // request without a query makes getQuery return null, and the echo field then reads
            // null.
            byte[] body = ("{\"echo\":\"" + exchange.getRequestURI().getQuery() + "\",\"method\":\"" + exchange.getRequestMethod() + "\"}")
                .getBytes(StandardCharsets.UTF_8);
            // The fixed length must be sent before the body is written, and it is taken from the
            // UTF-8 bytes, not the string, so non-ASCII text would still match.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends this response; each of the three Http calls gets its own
            // exchange.
            exchange.close();
        });
        server.start();
        try {
            // headers is an empty object and params holds q=x; these two objects feed every Http
            // call and also the JSONObject.get and jsonToXml calls.
            JSONObject msg = JSONObject.parseObject("{\"name\":\"Alice\",\"n\":3,\"items\":[\"a\",\"b\",\"c\"],\"headers\":{},\"params\":{\"q\":\"x\"}}");
            // The url can only be built after start, because the port is chosen when the server
            // binds.
            msg.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            // Operators are written as &lt;= and &gt; because a raw < may not appear in an XML
            // attribute value. In each CLASS, inPath on the CLASS gives the object the method is
            // called on, the PARAM children give the arguments in order, and VALUATION stores the
            // return value at outPath. A plain literal in inPath, such as 0, q or 42, is used as
            // the value itself.
            String xml = "<INTERFACE>"
                + "<VARIABLE name=\"sum\" type=\"Integer\" inPath=\"0\"/>"
                + "<VARIABLE name=\"joined\" type=\"String\" inPath=\"\"/>"
                + "<FOR startCount=\"1\" operator=\"&lt;=\" stopCount=\"$.system.base.n\" iteration=\"++\" name=\"i\">"
                + "  <CLASS method=\"Math.add(a, b)\"><PARAM inPath=\"$.system.variable.sum\"/><PARAM inPath=\"$.system.variable.i\"/>"
                + "  <VALUATION outPath=\"$.system.variable.sum\" type=\"Integer\"/></CLASS></FOR>"
                + "<FOREACH inPath=\"$.system.base.items\" item=\"it\" key=\"\" value=\"\">"
                + "  <CLASS inPath=\"$.system.variable.joined\" method=\"String.concat(strs)\"><PARAM inPath=\"$.system.variable.it\" type=\"String\"/>"
                + "  <VALUATION outPath=\"$.system.variable.joined\" type=\"String\"/></CLASS></FOREACH>"
                + "<IF inPath=\"$.system.variable.sum\" operator=\"&gt;\" judgePath=\"5\" type=\"Integer\">"
                + "  <VALUATION inPath=\"big\" type=\"String\" outPath=\"$.system.base.size\"/>"
                + "  <ELSE><VALUATION inPath=\"small\" type=\"String\" outPath=\"$.system.base.size\"/></ELSE></IF>"
                + "<PRINT message=\"sum={} joined={}\" inPath=\"$.system.variable.sum;$.system.variable.joined\"/>"
                + "<VALUATION inPath=\"$.system.variable.sum\" type=\"Integer\" outPath=\"$.system.base.sum\"/>"
                + "<VALUATION inPath=\"$.system.variable.joined\" type=\"String\" outPath=\"$.system.base.joined\"/>"
                + "<CLASS inPath=\"$.system.base.name\" method=\"String.toUpperCase()\"><VALUATION outPath=\"$.system.base.upper\"/></CLASS>"
                + "<CLASS inPath=\"$.system.base.items\" method=\"JSONArray.size()\"><VALUATION outPath=\"$.system.base.count\"/></CLASS>"
                + "<CLASS inPath=\"$.system.base.params\" method=\"JSONObject.get(key)\"><PARAM inPath=\"q\" type=\"String\"/>"
                + "  <VALUATION outPath=\"$.system.base.q\"/></CLASS>"
                + "<CLASS method=\"DateUtil.dateFormatToTimestamp(dateStr, format)\"><PARAM inPath=\"2024-01-02\" type=\"String\"/>"
                + "  <PARAM inPath=\"yyyy-MM-dd\" type=\"String\"/><VALUATION outPath=\"$.system.variable.ts\" type=\"String\"/></CLASS>"
                + "<CLASS method=\"DateUtil.timestampToDateFormat(dateStr, format)\"><PARAM inPath=\"$.system.variable.ts\" type=\"String\"/>"
                + "  <PARAM inPath=\"yyyy-MM-dd\" type=\"String\"/><VALUATION outPath=\"$.system.base.date\" type=\"String\"/></CLASS>"
                + "<CLASS method=\"DataFormatUtil.jsonToXml(jsonString)\"><PARAM inPath=\"$.system.base.params\" type=\"String\"/>"
                + "  <VALUATION outPath=\"$.system.base.xml\"/></CLASS>"
                + "<CLASS method=\"Encryption.Base64.getEncoder.encodeToString(str)\"><PARAM inPath=\"$.system.base.name\" type=\"String\"/>"
                + "  <VALUATION outPath=\"$.system.base.b64\"/></CLASS>"
                + "<CLASS method=\"Encryption.AES.encrypt(data, privateKey)\"><PARAM inPath=\"$.system.base.name\" type=\"String\"/>"
                + "  <PARAM inPath=\"abcdefghijklmnop\" type=\"String\"/><VALUATION outPath=\"$.system.variable.enc\"/></CLASS>"
                + "<CLASS method=\"Encryption.AES.decrypt(encryptData, privateKey)\"><PARAM inPath=\"$.system.variable.enc\" type=\"String\"/>"
                + "  <PARAM inPath=\"abcdefghijklmnop\" type=\"String\"/><VALUATION outPath=\"$.system.base.decrypted\"/></CLASS>"
                + "<CLASS method=\"Http.get(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds)\">"
                + "  <PARAM inPath=\"$.system.base.url\" type=\"String\"/><PARAM inPath=\"$.system.base.headers\" type=\"JSONObject\"/>"
                + "  <PARAM inPath=\"$.system.base.params\" type=\"JSONObject\"/><VALUATION outPath=\"$.system.base.http\" type=\"JSONObject\"/></CLASS>"
                + "<CLASS method=\"Http.postJson(url, headers, bodyJson, connectTimeoutSeconds, readTimeoutSeconds)\">"
                + "  <PARAM inPath=\"$.system.base.url\" type=\"String\"/><PARAM inPath=\"$.system.base.headers\" type=\"JSONObject\"/>"
                + "  <PARAM inPath=\"$.system.base.params\" type=\"JSONObject\"/><VALUATION outPath=\"$.system.base.postJson\" type=\"JSONObject\"/></CLASS>"
                + "<CLASS method=\"Http.postFormData(url, headers, params, connectTimeoutSeconds, readTimeoutSeconds)\">"
                + "  <PARAM inPath=\"$.system.base.url\" type=\"String\"/><PARAM inPath=\"$.system.base.headers\" type=\"JSONObject\"/>"
                + "  <PARAM inPath=\"$.system.base.params\" type=\"JSONObject\"/><VALUATION outPath=\"$.system.base.postForm\" type=\"JSONObject\"/></CLASS>"
                + "<CLASS method=\"Invoke.staticMethod(className, methodName, args)\"><PARAM inPath=\"java.lang.Integer\" type=\"String\"/>"
                + "  <PARAM inPath=\"parseInt\" type=\"String\"/><PARAM inPath=\"42\" type=\"String\"/>"
                + "  <VALUATION outPath=\"$.system.base.parsed\"/></CLASS>"
                + "</INTERFACE>";

            // Returns the message as the script left it; the asserted keys are the names after
            // $.system.base., while values kept only under $.system.variable, such as ts and enc,
            // are not checked.
            JSONObject out = interfaceService.doService(msg, xml);

            // sum starts at 0 and the FOR loop runs i = 1, 2, 3 up to n = 3, each time storing
            // Math.add(sum, i): 0+1+2+3 = 6, expected as an Integer.
            assertEquals(6, out.get("sum"));
            // joined starts as the empty string, and String.concat appends the items a, b and c in
            // array order.
            assertEquals("abc", out.get("joined"));
            // Because 6 > 5, the IF branch runs and the ELSE branch's value small is never
            // written.
            assertEquals("big", out.get("size"));
            assertEquals("ALICE", out.get("upper"));
            // JSONArray.size() is called on the three-item array.
            assertEquals(3, out.get("count"));
            // JSONObject.get with the literal key q on params returns x.
            assertEquals("x", out.get("q"));
            // The date text is turned into a timestamp kept in variable ts and then formatted back
            // with the same pattern, so the round trip must return the starting text.
            assertEquals("2024-01-02", out.get("date"));
            // jsonToXml of params {q:x} is expected to give a bare <q>x</q> element, with no
            // wrapping root and no declaration.
            assertEquals("<q>x</q>", out.get("xml"));
            // This is standard Base64 of the five bytes of Alice, with one padding character.
            assertEquals("QWxpY2U=", out.get("b64"));
            // AES encrypt followed by decrypt with the same 16-character key (16 bytes, an AES-128
            // key length) must give back the name; enc itself is never compared.
            assertEquals("Alice", out.get("decrypted"));
            // An echo of q=x shows that Http.get sent params as the query string.
            assertEquals("q=x", out.getJSONObject("http").get("echo"));
            // The two POST results are only checked for the echoed method, because the fake
            // ignores the request body.
            assertEquals("POST", out.getJSONObject("postJson").get("method"));
            assertEquals("POST", out.getJSONObject("postForm").get("method"));
            // Integer.parseInt is called by name through Invoke.staticMethod, and the result is
            // compared as the Integer 42, not the string.
            assertEquals(42, out.get("parsed"));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges, and it runs
            // even if doService or an assert throws.
            server.stop(0);
        }
    }

    @Test
    void refusesRootOtherThanInterface() {
        // Only INTERFACE is accepted as root; a script with any other root must fail with an
        // InterfaceException whose message holds the expected rejection text.
        InterfaceException e = assertThrows(InterfaceException.class,
            () -> interfaceService.doService(new JSONObject(), "<SCRIPT><PRINT message=\"x\"/></SCRIPT>"));
        assertTrue(e.getMessage().contains("该xml不符合程序执行规范"));
    }

    @Test
    void runsElseBranchAndForeachOverObject() {
        // flag is no, so equals against yes is false; src has two entries to copy into the empty
        // copy object.
        JSONObject msg = JSONObject.parseObject("{\"flag\":\"no\",\"src\":{\"a\":1,\"b\":2},\"copy\":{}}");
        // With item empty and key and value named, FOREACH over an object binds each entry's key
        // to k and its value to v. The CLASS has no VALUATION, so copy grows only because
        // JSONObject.put changes that object in place.
        String xml = "<INTERFACE>"
            + "<IF inPath=\"$.system.base.flag\" operator=\"equals\" judgePath=\"yes\" type=\"String\">"
            + "  <VALUATION inPath=\"then\" type=\"String\" outPath=\"$.system.base.branch\"/>"
            + "  <ELSE><VALUATION inPath=\"else\" type=\"String\" outPath=\"$.system.base.branch\"/></ELSE></IF>"
            + "<FOREACH inPath=\"$.system.base.src\" item=\"\" key=\"k\" value=\"v\">"
            + "  <CLASS inPath=\"$.system.base.copy\" method=\"JSONObject.put(key, value)\">"
            + "  <PARAM inPath=\"$.system.variable.k\" type=\"String\"/><PARAM inPath=\"$.system.variable.v\" type=\"Object\"/></CLASS>"
            + "</FOREACH></INTERFACE>";

        JSONObject out = interfaceService.doService(msg, xml);

        assertEquals("else", out.get("branch"));
        // copy must end equal to src {a:1,b:2}, so every entry was visited and each value kept its
        // Integer type through type Object.
        assertEquals(msg.getJSONObject("src"), out.getJSONObject("copy"));
    }

    @Test
    void appendsIntValueAndTestsNullWithoutJudgePath() {
        // type int on the literal 7 must add the number, not the text, because the result is
        // compared with an array parsed from [1,7]. The IF has no judgePath: type null with ==
        // tests whether missing is absent, and the message has no such key, so the branch writes
        // absent.
        String xml = "<INTERFACE>"
            + "<CLASS inPath=\"$.system.base.nums\" method=\"JSONArray.add(obj)\"><PARAM inPath=\"7\" type=\"int\"/></CLASS>"
            + "<IF inPath=\"$.system.base.missing\" operator=\"==\" type=\"null\">"
            + "  <VALUATION inPath=\"absent\" type=\"String\" outPath=\"$.system.base.missing\"/></IF>"
            + "</INTERFACE>";

        // The message holds nums [1] and has no missing key.
        JSONObject out = interfaceService.doService(JSONObject.parseObject("{\"nums\":[1]}"), xml);

        assertEquals(JSONArray.parseArray("[1,7]"), out.getJSONArray("nums"));
        assertEquals("absent", out.get("missing"));
    }

    @Test
    void dividesToNonTerminatingQuotient() {
        // 1 divided by 3 has no finite decimal expansion; PARAMs without a type are plain
        // literals.
        String xml = "<INTERFACE><CLASS method=\"Math.div(a, b)\"><PARAM inPath=\"1\"/><PARAM inPath=\"3\"/>"
            + "<VALUATION outPath=\"$.system.base.q\" type=\"String\"/></CLASS></INTERFACE>";

        JSONObject out = interfaceService.doService(new JSONObject(), xml);

        // The quotient must come back as text starting with ten 3s, so it is rounded to some scale
        // rather than failing; the second argument prints the actual value when the assert fails.
        assertTrue(out.getString("q").startsWith("0.3333333333"), out.getString("q"));
    }

    @Test
    void invokesMethodWhoseParameterIsWiderThanTheArgument() {
        JSONObject msg = JSONObject.parseObject("{\"n\":3}");
        // String has no valueOf(Integer) overload, only ones such as valueOf(Object) and
        // valueOf(int), so the reflective lookup has to accept a parameter type that is wider than
        // the Integer argument or reached by unboxing it.
        String xml = "<INTERFACE><CLASS method=\"Invoke.staticMethod(className, methodName, args)\"><PARAM inPath=\"java.lang.String\" type=\"String\"/>"
            + "<PARAM inPath=\"valueOf\" type=\"String\"/><PARAM inPath=\"$.system.base.n\" type=\"Integer\"/>"
            + "<VALUATION outPath=\"$.system.base.text\"/></CLASS></INTERFACE>";

        JSONObject out = interfaceService.doService(msg, xml);

        // Either overload turns 3 into the text 3.
        assertEquals("3", out.get("text"));
    }

    @Test
    void refusesUnclosedWildcardInPath() {
        // The path opens [* and never closes it; i is declared first, so the text after the
        // wildcard names an existing variable.
        String xml = "<INTERFACE><VARIABLE name=\"i\" type=\"Integer\" inPath=\"0\"/>"
            + "<VALUATION inPath=\"$.system.base.items[*i\" type=\"String\" outPath=\"$.system.base.x\"/></INTERFACE>";

        // assertTimeoutPreemptively runs the call in another thread and aborts it after 10
        // seconds, so a parser that loops on the unclosed bracket fails the test instead of
        // hanging the build; within that time doService must throw InterfaceException.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(InterfaceException.class,
            () -> interfaceService.doService(JSONObject.parseObject("{\"items\":[\"a\"]}"), xml)));
    }
}
