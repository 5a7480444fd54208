/*
 * Keeps all indices, documents and scroll contexts in static maps of this one process and serves
 * each request under a single lock on INDICES, unlike Elasticsearch, which keeps indices on disk
 * across restarts and serves requests in parallel.
 */
package com.quanovio.stubs.elasticsearch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for Elasticsearch 7.17, which cannot run here. An in-memory HTTP server answering the
 * REST calls of the NoSQL layer, computing the results from the documents it holds:
 * {@code GET /}, {@code PUT|DELETE /<index>} (explicit mappings: keyword, text, nested, ...),
 * {@code PUT|POST|GET|DELETE /<index>/_doc[/<id>]}, {@code POST /<index>/_update/<id>} (partial doc,
 * upsert, the NoSQL array scripts), {@code POST [/<index>]/_bulk}, {@code /<index>/_field_caps},
 * {@code /<index>/_search} (bool, term, terms, wildcard, range, exists, nested, match, match_all;
 * sort, from/size; terms, avg, cardinality and top_hits aggregations; also as scroll searches),
 * {@code _update_by_query}, {@code _delete_by_query} and {@code _cat/indices}. Unmapped fields are
 * mapped as Elasticsearch does it dynamically (a string is text with a keyword sub-field).
 */
public final class ElasticsearchServer {

    public static final int DEFAULT_PORT = 9200;

    private static final Map<String, Index> INDICES = new LinkedHashMap<>();

    /** open scroll searches: the matched documents, the sort and the next page */
    private static final Map<String, Object[]> SCROLLS = new HashMap<>();

    private static HttpServer server;

    private static final class Index {
        private final JSONObject properties = new JSONObject();
        private final Map<String, JSONObject> docs = new LinkedHashMap<>();
        private final Map<String, Long> versions = new HashMap<>();
        private long seqNo;
    }

    private static final class Reply {
        private final int status;
        private final Object body;

        private Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** an error that Elasticsearch would answer with this status and type */
    private static final class EsError extends RuntimeException {
        private final int status;
        private final String type;

        private EsError(int status, String type, String reason) {
            super(reason);
            this.status = status;
            this.type = type;
        }
    }

    private ElasticsearchServer() {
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
        server.createContext("/", ElasticsearchServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
                }
            }
            Reply reply;
            try {
                synchronized (INDICES) {
                    reply = route(exchange.getRequestMethod(), path, params, body);
                }
            } catch (EsError e) {
                reply = error(e.status, e.type, e.getMessage());
            } catch (RuntimeException e) {
                reply = error(400, "parsing_exception", String.valueOf(e));
            }
            byte[] bytes = reply.body instanceof String ? ((String) reply.body).getBytes(StandardCharsets.UTF_8)
                    : JSON.toJSONBytes(reply.body, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
            exchange.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
            exchange.getResponseHeaders().set("Content-Type", reply.body instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head ? -1 : bytes.length);
            if (!head) {
                exchange.getResponseBody().write(bytes);
            }
        }
    }

    private static Reply route(String method, List<String> path, Map<String, String> params, String body) {
        if (path.isEmpty()) {
            return new Reply(200, JSON.parseObject("{\"name\":\"stand-in\",\"cluster_name\":\"elasticsearch\",\"cluster_uuid\":\"stand-in\","
                    + "\"version\":{\"number\":\"7.17.15\",\"build_flavor\":\"default\",\"build_type\":\"tar\",\"build_hash\":\"0\","
                    + "\"build_date\":\"2023-11-10T22:03:46.987399016Z\",\"build_snapshot\":false,\"lucene_version\":\"8.11.1\","
                    + "\"minimum_wire_compatibility_version\":\"6.8.0\",\"minimum_index_compatibility_version\":\"6.0.0-beta1\"},"
                    + "\"tagline\":\"You Know, for Search\"}"));
        }
        String first = path.get(0);
        String op = path.size() > 1 ? path.get(1) : "";
        if ("_bulk".equals(first) || "_bulk".equals(op)) {
            return bulk("_bulk".equals(first) ? null : first, body);
        }
        if ("_cat".equals(first) && "indices".equals(op)) {
            Pattern pattern = wildcard(path.size() > 2 ? path.get(2) : "*");
            StringBuilder names = new StringBuilder();
            INDICES.keySet().stream().filter(name -> pattern.matcher(name).matches()).forEach(name -> names.append(name).append('\n'));
            return new Reply(200, names.toString());
        }
        JSONObject json = body.isBlank() ? new JSONObject() : JSON.parseObject(body, Feature.OrderedField);
        if ("_search".equals(first) && "scroll".equals(op)) {
            return scroll(method, json);
        }
        if (path.size() == 1) {
            if ("PUT".equals(method)) {
                if (INDICES.containsKey(first)) {
                    throw new EsError(400, "resource_already_exists_exception", "index [" + first + "] already exists");
                }
                JSONObject mappings = json.getJSONObject("mappings");
                index(first, true).properties.putAll(mappings == null || mappings.getJSONObject("properties") == null
                        ? new JSONObject() : mappings.getJSONObject("properties"));
                return new Reply(200, new JSONObject().fluentPut("acknowledged", true).fluentPut("shards_acknowledged", true).fluentPut("index", first));
            }
            if ("DELETE".equals(method)) {
                index(first, false);
                INDICES.remove(first);
                return new Reply(200, new JSONObject().fluentPut("acknowledged", true));
            }
            // Any other method on one segment answers an empty body with 200 or 404, so GET
            // /_search with no index gives 404 here, unlike Elasticsearch, which returns the
            // index's aliases, mappings and settings or searches every index.
            return new Reply(INDICES.containsKey(first) ? 200 : 404, new JSONObject());
        }
        switch (op) {
            case "_refresh":
                // Every write is visible to the next search at once here, unlike Elasticsearch,
                // where it becomes searchable only after a refresh, so this call has nothing to
                // do.
                return new Reply(200, new JSONObject().fluentPut("_shards", shards(1)));
            case "_field_caps":
                return fieldCaps(first, params.getOrDefault("fields", ""));
            case "_search":
                // The path must name one existing index; a comma list or a pattern such as logs-*
                // gives 404 index_not_found_exception here, unlike Elasticsearch, which searches
                // every index it matches.
                return new Reply(200, search(index(first, false), json, "true".equals(params.get("typed_keys")), params.containsKey("scroll")));
            case "_update_by_query":
            case "_delete_by_query":
                return byQuery(index(first, false), json, "_delete_by_query".equals(op));
            case "_update":
                return update(first, path.get(2), json, false);
            case "_doc":
            // _create is served like _doc, so an existing id is overwritten with result updated,
            // unlike Elasticsearch, which refuses it with 409 version_conflict_engine_exception.
            case "_create":
                String id = path.size() > 2 ? path.get(2) : null;
                if ("GET".equals(method) || "HEAD".equals(method)) {
                    Index index = index(first, false);
                    JSONObject found = meta(first, id).fluentPut("found", index.docs.containsKey(id));
                    if (index.docs.containsKey(id)) {
                        found.fluentPut("_version", index.versions.get(id)).fluentPut("_source", index.docs.get(id));
                    }
                    return new Reply(index.docs.containsKey(id) ? 200 : 404, found);
                }
                return "DELETE".equals(method) ? delete(first, id) : write(first, id, json);
            default:
                throw new EsError(400, "illegal_argument_exception", "the stand-in does not serve " + method + " /" + String.join("/", path));
        }
    }

    // ---------------------------------------------------------------- documents

    private static Index index(String name, boolean create) {
        if (!INDICES.containsKey(name)) {
            if (!create) {
                throw new EsError(404, "index_not_found_exception", "no such index [" + name + "]");
            }
            INDICES.put(name, new Index());
        }
        return INDICES.get(name);
    }

    private static JSONObject meta(String index, String id) {
        return new JSONObject(true).fluentPut("_index", index).fluentPut("_type", "_doc").fluentPut("_id", id);
    }

    private static JSONObject shards(int total) {
        return new JSONObject(true).fluentPut("total", total).fluentPut("successful", total).fluentPut("failed", 0);
    }

    private static Reply written(String indexName, String id, String result, int status) {
        Index index = index(indexName, true);
        long version = "noop".equals(result) ? index.versions.getOrDefault(id, 1L) : index.versions.merge(id, 1L, Long::sum);
        return new Reply(status, meta(indexName, id).fluentPut("_version", version).fluentPut("result", result)
                .fluentPut("_shards", shards("noop".equals(result) ? 0 : 1)).fluentPut("_seq_no", index.seqNo++).fluentPut("_primary_term", 1));
    }

    private static Reply write(String indexName, String id, JSONObject source) {
        Index index = index(indexName, true);
        String docId = id == null ? UUID.randomUUID().toString().replace("-", "").substring(0, 20) : id;
        boolean created = index.docs.put(docId, source) == null;
        return written(indexName, docId, created ? "created" : "updated", created ? 201 : 200);
    }

    private static Reply delete(String indexName, String id) {
        Index index = index(indexName, true);
        boolean found = index.docs.remove(id) != null;
        return written(indexName, id, found ? "deleted" : "not_found", found ? 200 : 404);
    }

    private static Reply update(String indexName, String id, JSONObject body, boolean createArray) {
        Index index = index(indexName, true);
        JSONObject doc = index.docs.get(id);
        if (doc == null) {
            JSONObject upsert = body.getBooleanValue("doc_as_upsert") ? body.getJSONObject("doc") : body.getJSONObject("upsert");
            if (upsert == null) {
                throw new EsError(404, "document_missing_exception", "[_doc][" + id + "]: document missing");
            }
            index.docs.put(id, upsert);
            return written(indexName, id, "created", 201);
        }
        if (body.containsKey("script")) {
            arrayScript(doc, body.getJSONObject("script").getJSONObject("params"), createArray);
            return written(indexName, id, "updated", 200);
        }
        JSONObject merged = JSON.parseObject(doc.toJSONString(), Feature.OrderedField);
        merge(merged, body.getJSONObject("doc"));
        if (merged.equals(doc)) {
            return written(indexName, id, "noop", 200);
        }
        index.docs.put(id, merged);
        return written(indexName, id, "updated", 200);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            Object old = target.get(change.getKey());
            if (old instanceof Map && change.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) change.getValue());
            } else {
                target.put(change.getKey(), change.getValue());
            }
        }
    }

    /**
     * The NoSQL layer's painless scripts: replace (or, without new params, remove) the first element
     * of an array field whose id field equals idValue, else append the new object.
     */
    @SuppressWarnings("unchecked")
    private static void arrayScript(JSONObject doc, JSONObject params, boolean createArray) {
        if (params == null || !params.containsKey("arrayFieldName")) {
            throw new EsError(400, "script_exception", "the stand-in runs only the array scripts of the NoSQL layer");
        }
        String field = params.getString("arrayFieldName");
        boolean hasNewParams = params.getBooleanValue("hasNewParams");
        Object newObject = params.get("newObject");
        if (!(doc.get(field) instanceof List)) {
            if (!createArray) {
                throw new EsError(400, "script_exception", "runtime error: null pointer on [" + field + "]");
            }
            if (hasNewParams) {
                doc.put(field, new JSONArray(List.of(newObject)));
            }
            return;
        }
        List<Object> array = (List<Object>) doc.get(field);
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) instanceof Map && Objects.equals(((Map<String, Object>) array.get(i)).get(params.getString("idFieldName")), params.get("idValue"))) {
                if (hasNewParams) {
                    array.set(i, newObject);
                } else {
                    array.remove(i);
                }
                return;
            }
        }
        if (hasNewParams) {
            array.add(newObject);
        }
    }

    private static Reply bulk(String defaultIndex, String body) {
        JSONArray items = new JSONArray();
        boolean errors = false;
        // A body with no final newline is accepted and a create action overwrites an existing
        // document, unlike Elasticsearch, which rejects a bulk body not ending in a newline and
        // fails that create item with 409.
        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].isBlank()) {
                continue;
            }
            JSONObject action = JSON.parseObject(lines[i], Feature.OrderedField);
            String type = action.keySet().iterator().next();
            JSONObject target = action.getJSONObject(type);
            String indexName = target.getString("_index") == null ? defaultIndex : target.getString("_index");
            String id = target.getString("_id");
            JSONObject source = "delete".equals(type) ? null : JSON.parseObject(lines[++i], Feature.OrderedField);
            Reply reply;
            try {
                reply = "delete".equals(type) ? delete(indexName, id)
                        : "update".equals(type) ? update(indexName, id, source, true) : write(indexName, id, source);
            } catch (EsError e) {
                reply = new Reply(e.status, meta(indexName, id).fluentPut("status", e.status)
                        .fluentPut("error", new JSONObject(true).fluentPut("type", e.type).fluentPut("reason", e.getMessage())));
                errors = true;
            }
            items.add(new JSONObject().fluentPut(type, ((JSONObject) reply.body).fluentPut("status", reply.status)));
        }
        return new Reply(200, new JSONObject(true).fluentPut("took", 1).fluentPut("errors", errors).fluentPut("items", items));
    }

    private static Reply byQuery(Index index, JSONObject body, boolean delete) {
        String indexName = INDICES.entrySet().stream().filter(e -> e.getValue() == index).findFirst().orElseThrow().getKey();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JSONObject> doc : index.docs.entrySet()) {
            if (matches(index, doc.getValue(), body.getJSONObject("query"))) {
                ids.add(doc.getKey());
            }
        }
        for (String id : ids) {
            if (delete) {
                delete(indexName, id);
            } else if (body.containsKey("script")) {
                update(indexName, id, new JSONObject().fluentPut("script", body.getJSONObject("script")), true);
            }
        }
        return new Reply(200, new JSONObject(true).fluentPut("took", 1).fluentPut("timed_out", false).fluentPut("total", ids.size())
                .fluentPut("updated", delete ? 0 : ids.size()).fluentPut("deleted", delete ? ids.size() : 0).fluentPut("batches", 1)
                .fluentPut("version_conflicts", 0).fluentPut("noops", 0)
                .fluentPut("retries", new JSONObject().fluentPut("bulk", 0).fluentPut("search", 0)).fluentPut("throttled_millis", 0)
                .fluentPut("requests_per_second", -1.0).fluentPut("throttled_until_millis", 0).fluentPut("failures", new JSONArray()));
    }

    // ---------------------------------------------------------------- mappings

    /** the explicit mapping of a field (a sub-field such as name.keyword included), or null */
    private static JSONObject explicit(Index index, String field) {
        JSONObject properties = index.properties;
        String[] parts = field.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            JSONObject mapping = properties == null ? null : properties.getJSONObject(parts[i]);
            if (mapping == null) {
                return null;
            }
            if (i == parts.length - 1) {
                return mapping;
            }
            if (i == parts.length - 2 && mapping.getJSONObject("fields") != null && mapping.getJSONObject("fields").containsKey(parts[i + 1])) {
                return mapping.getJSONObject("fields").getJSONObject(parts[i + 1]);
            }
            properties = mapping.getJSONObject("properties");
        }
        return null;
    }

    /** the field's type, explicit or as dynamic mapping would make it; null when the index has no such field */
    private static String type(Index index, String field) {
        // An unmapped type is inferred at query time from the first stored value, so a date-like
        // string is text and later values never conflict, unlike Elasticsearch, which fixes the
        // type on first indexing, detects dates and rejects conflicting values.
        JSONObject mapping = explicit(index, field);
        if (mapping != null) {
            return mapping.getString("type") != null ? mapping.getString("type") : mapping.containsKey("properties") ? "object" : null;
        }
        boolean keywordSub = field.endsWith(".keyword");
        String base = keywordSub ? field.substring(0, field.length() - ".keyword".length()) : field;
        if (explicit(index, base) != null) {
            return null;
        }
        for (JSONObject doc : index.docs.values()) {
            for (Object value : values(doc, base)) {
                String type = value instanceof String ? "text" : value instanceof Boolean ? "boolean"
                        : value instanceof BigDecimal || value instanceof Double || value instanceof Float ? "float"
                        : value instanceof Number ? "long" : "object";
                return keywordSub ? ("text".equals(type) ? "keyword" : null) : type;
            }
        }
        return null;
    }

    private static Reply fieldCaps(String indexName, String fields) {
        Index index = index(indexName, false);
        JSONObject caps = new JSONObject(true);
        // Names are looked up literally, so a pattern such as user.* finds nothing here, unlike
        // Elasticsearch, which expands wildcards in fields.
        for (String field : fields.split(",")) {
            String type = field.isBlank() ? null : type(index, field);
            if (type != null) {
                caps.put(field, new JSONObject().fluentPut(type, new JSONObject(true).fluentPut("type", type).fluentPut("metadata_field", false)
                        .fluentPut("searchable", true).fluentPut("aggregatable", !"text".equals(type))));
            }
        }
        return new Reply(200, new JSONObject(true).fluentPut("indices", List.of(indexName)).fluentPut("fields", caps));
    }

    /** the leaf values of a dotted field, through objects and arrays */
    private static List<Object> values(Object node, String field) {
        List<Object> found = new ArrayList<>();
        collect(node, field.split("\\."), 0, found);
        return found;
    }

    private static void collect(Object node, String[] parts, int i, List<Object> found) {
        if (node instanceof Collection) {
            for (Object element : (Collection<?>) node) {
                collect(element, parts, i, found);
            }
        } else if (i == parts.length) {
            if (node != null) {
                found.add(node);
            }
        } else if (node instanceof Map) {
            collect(((Map<?, ?>) node).get(parts[i]), parts, i + 1, found);
        }
    }

    /** the values a query on field compares with: a keyword sub-field reads its text field's values */
    private static List<Object> fieldValues(Index index, JSONObject doc, String field) {
        List<Object> found = values(doc, field);
        if (found.isEmpty() && field.endsWith(".keyword") && "keyword".equals(type(index, field))) {
            found = values(doc, field.substring(0, field.length() - ".keyword".length()));
        }
        return found;
    }

    /** text fields match on their lower-case words, other fields on the whole value */
    private static List<String> terms(Index index, String field, Object value) {
        String text = String.valueOf(value);
        if ("text".equals(type(index, field))) {
            List<String> words = new ArrayList<>();
            // Words are runs of letters, digits and underscores, so a run of Chinese characters
            // stays one word and analyzers named in the mappings are ignored, unlike
            // Elasticsearch's standard analyzer, which makes each CJK ideograph its own token.
            for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}_]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            return words;
        }
        return List.of(text);
    }

    // ---------------------------------------------------------------- queries

    private static String fieldOf(JSONObject clause) {
        for (String key : clause.keySet()) {
            if (!"boost".equals(key) && !"_name".equals(key) && !"case_insensitive".equals(key)) {
                return key;
            }
        }
        throw new EsError(400, "parsing_exception", "no field in " + clause);
    }

    private static List<JSONObject> clauses(Object node) {
        List<JSONObject> list = new ArrayList<>();
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) {
                list.add((JSONObject) o);
            }
        } else if (node instanceof JSONObject) {
            list.add((JSONObject) node);
        }
        return list;
    }

    private static boolean matches(Index index, JSONObject doc, JSONObject query) {
        if (query == null || query.isEmpty()) {
            return true;
        }
        String kind = query.keySet().iterator().next();
        JSONObject body = query.getJSONObject(kind);
        switch (kind) {
            case "match_all":
                return true;
            case "bool":
                for (String must : List.of("must", "filter")) {
                    for (JSONObject clause : clauses(body.get(must))) {
                        if (!matches(index, doc, clause)) {
                            return false;
                        }
                    }
                }
                for (JSONObject clause : clauses(body.get("must_not"))) {
                    if (matches(index, doc, clause)) {
                        return false;
                    }
                }
                List<JSONObject> should = clauses(body.get("should"));
                int needed = body.containsKey("minimum_should_match") ? body.getIntValue("minimum_should_match")
                        : clauses(body.get("must")).isEmpty() && clauses(body.get("filter")).isEmpty() && !should.isEmpty() ? 1 : 0;
                return should.stream().filter(clause -> matches(index, doc, clause)).count() >= needed;
            case "nested":
                // Any object or array path works here, mapped as nested or not, unlike
                // Elasticsearch, which rejects a nested query whose path is not a nested mapping.
                String path = body.getString("path");
                for (Object element : values(doc, path)) {
                    if (matches(index, with(doc, path.split("\\."), 0, element), body.getJSONObject("query"))) {
                        return true;
                    }
                }
                return false;
            case "exists":
                return !fieldValues(index, doc, body.getString("field")).isEmpty();
            default:
                String field = fieldOf(body);
                Object spec = body.get(field);
                // values() walks into every array, so fields under a nested mapping also match
                // plain queries here, unlike Elasticsearch, where they match only inside a nested
                // query.
                List<Object> values = fieldValues(index, doc, field);
                return values.stream().anyMatch(value -> leaf(index, kind, field, spec, value));
        }
    }

    private static boolean leaf(Index index, String kind, String field, Object spec, Object value) {
        JSONObject options = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        switch (kind) {
            case "term":
                return equal(index, field, value, spec instanceof JSONObject ? options.get("value") : spec);
            case "terms":
                return ((JSONArray) spec).stream().anyMatch(term -> equal(index, field, value, term));
            case "match":
                List<String> words = terms(index, field, value);
                // Only the query text is read, so operator, fuzziness and minimum_should_match are
                // ignored and one shared word is enough, unlike Elasticsearch, which needs every
                // word when operator is and.
                return "text".equals(type(index, field))
                        ? terms(index, field, spec instanceof JSONObject ? options.get("query") : spec).stream().anyMatch(words::contains)
                        : equal(index, field, value, spec instanceof JSONObject ? options.get("query") : spec);
            case "wildcard":
                Object pattern = options.containsKey("wildcard") ? options.get("wildcard") : options.containsKey("value") ? options.get("value") : spec;
                return terms(index, field, value).stream().anyMatch(term -> wildcard(String.valueOf(pattern)).matcher(term).matches());
            case "range":
                Object lower = options.containsKey("from") ? options.get("from") : options.containsKey("gte") ? options.get("gte") : options.get("gt");
                Object upper = options.containsKey("to") ? options.get("to") : options.containsKey("lte") ? options.get("lte") : options.get("lt");
                // A from or to bound without include_lower or include_upper is exclusive here,
                // unlike Elasticsearch, where both default to true; dates, formats and date math
                // such as now-1d compare as plain text.
                boolean includeLower = options.containsKey("from") ? options.getBooleanValue("include_lower") : !options.containsKey("gt");
                boolean includeUpper = options.containsKey("to") ? options.getBooleanValue("include_upper") : !options.containsKey("lt");
                int low = lower == null ? 1 : compare(value, lower);
                int high = upper == null ? -1 : compare(value, upper);
                return (includeLower ? low >= 0 : low > 0) && (includeUpper ? high <= 0 : high < 0);
            default:
                throw new EsError(400, "parsing_exception", "unknown query [" + kind + "]");
        }
    }

    private static boolean equal(Index index, String field, Object value, Object term) {
        return value instanceof Number || value instanceof Boolean ? compare(value, term) == 0 : terms(index, field, value).contains(String.valueOf(term));
    }

    private static Pattern wildcard(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** numbers (and numeric text) by value, anything else as text */
    private static int compare(Object a, Object b) {
        // Numeric strings compare by value, so "9" sorts before "10" even in a keyword field,
        // unlike Elasticsearch, which orders keyword values as text.
        try {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        } catch (NumberFormatException notNumbers) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /** a copy of node in which the object at the path is replaced by value (one nested element) */
    @SuppressWarnings("unchecked")
    private static JSONObject with(Map<String, Object> node, String[] path, int i, Object value) {
        JSONObject copy = new JSONObject(new LinkedHashMap<>(node));
        copy.put(path[i], i == path.length - 1 || !(node.get(path[i]) instanceof Map) ? value
                : with((Map<String, Object>) node.get(path[i]), path, i + 1, value));
        return copy;
    }

    // ---------------------------------------------------------------- search

    private static JSONObject search(Index index, JSONObject body, boolean typedKeys, boolean scroll) {
        List<Map.Entry<String, JSONObject>> hits = new ArrayList<>();
        for (Map.Entry<String, JSONObject> doc : index.docs.entrySet()) {
            if (matches(index, doc.getValue(), body.getJSONObject("query"))) {
                hits.add(doc);
            }
        }
        String indexName = INDICES.entrySet().stream().filter(e -> e.getValue() == index).findFirst().orElseThrow().getKey();
        JSONObject result = new JSONObject(true).fluentPut("took", 1).fluentPut("timed_out", false)
                .fluentPut("_shards", shards(1).fluentPut("skipped", 0))
                .fluentPut("hits", hits(index, indexName, hits, body.getJSONArray("sort"),
                        body.containsKey("from") ? body.getIntValue("from") : 0, body.containsKey("size") ? body.getIntValue("size") : 10));
        JSONObject aggs = body.containsKey("aggs") ? body.getJSONObject("aggs") : body.getJSONObject("aggregations");
        if (aggs != null) {
            result.put("aggregations", aggregate(index, indexName, hits, aggs, typedKeys));
        }
        if (scroll) {
            String scrollId = UUID.randomUUID().toString();
            int size = body.containsKey("size") ? body.getIntValue("size") : 10;
            SCROLLS.put(scrollId, new Object[] {index, indexName, hits, body.getJSONArray("sort"), size, size});
            result.put("_scroll_id", scrollId);
        }
        return result;
    }

    /** the next page of a scroll search, or (DELETE) the end of scroll searches */
    @SuppressWarnings("unchecked")
    private static Reply scroll(String method, JSONObject body) {
        Object ids = body.get("scroll_id");
        if ("DELETE".equals(method)) {
            int freed = 0;
            // Scroll ids come only from the body, so DELETE /_search/scroll/_all frees nothing
            // here, unlike Elasticsearch, which then clears every open scroll.
            for (Object id : ids instanceof JSONArray ? (JSONArray) ids : List.of(String.valueOf(ids))) {
                freed += SCROLLS.remove(String.valueOf(id)) == null ? 0 : 1;
            }
            return new Reply(200, new JSONObject(true).fluentPut("succeeded", true).fluentPut("num_freed", freed));
        }
        // The scroll parameter's keep-alive is never read, so a context stays until cleared,
        // unlike Elasticsearch, which frees it once its keep-alive lapses.
        Object[] open = SCROLLS.get(String.valueOf(ids));
        if (open == null) {
            throw new EsError(404, "search_context_missing_exception", "No search context found for id [" + ids + "]");
        }
        int from = (int) open[5];
        open[5] = from + (int) open[4];
        return new Reply(200, new JSONObject(true).fluentPut("_scroll_id", ids).fluentPut("took", 1).fluentPut("timed_out", false)
                .fluentPut("_shards", shards(1).fluentPut("skipped", 0))
                .fluentPut("hits", hits((Index) open[0], (String) open[1], (List<Map.Entry<String, JSONObject>>) open[2], (JSONArray) open[3], from, (int) open[4])));
    }

    private static JSONObject hits(Index index, String indexName, List<Map.Entry<String, JSONObject>> docs, JSONArray sort, int from, int size) {
        List<Map.Entry<String, JSONObject>> sorted = new ArrayList<>(docs);
        List<String[]> keys = new ArrayList<>();
        for (Object entry : sort == null ? new JSONArray() : sort) {
            String field = entry instanceof String ? (String) entry : ((JSONObject) entry).keySet().iterator().next();
            Object order = entry instanceof JSONObject ? ((JSONObject) entry).get(field) : null;
            String direction = order instanceof JSONObject ? ((JSONObject) order).getString("order") : order instanceof String ? (String) order : null;
            if (!"_score".equals(field)) {
                keys.add(new String[] {field, direction == null ? "asc" : direction});
            }
        }
        Comparator<Map.Entry<String, JSONObject>> comparator = (x, y) -> 0;
        for (String[] key : keys) {
            comparator = comparator.thenComparing((x, y) -> {
                Object a = sortValue(index, x.getValue(), key);
                Object b = sortValue(index, y.getValue(), key);
                // A text field sorts here by its whole values, unlike Elasticsearch, which refuses
                // to sort on text without fielddata; the missing, mode and unmapped_type sort
                // options are ignored.
                return a == null ? (b == null ? 0 : 1) : b == null ? -1 : "desc".equals(key[1]) ? compare(b, a) : compare(a, b);
            });
        }
        sorted.sort(comparator);
        JSONArray page = new JSONArray();
        for (Map.Entry<String, JSONObject> doc : sorted.subList(Math.min(from, sorted.size()), Math.min(from + size, sorted.size()))) {
            // Every hit scores 1.0 and an unsorted search keeps the order in which documents were
            // first written, unlike Elasticsearch, which scores and orders hits by relevance.
            JSONObject hit = meta(indexName, doc.getKey()).fluentPut("_score", keys.isEmpty() ? 1.0 : null).fluentPut("_source", doc.getValue());
            if (!keys.isEmpty()) {
                JSONArray sortValues = new JSONArray();
                keys.forEach(key -> sortValues.add(sortValue(index, doc.getValue(), key)));
                hit.put("sort", sortValues);
            }
            page.add(hit);
        }
        // The total is always exact with relation eq, unlike Elasticsearch, which by default stops
        // counting at 10,000 and then reports gte.
        return new JSONObject(true).fluentPut("total", new JSONObject(true).fluentPut("value", docs.size()).fluentPut("relation", "eq"))
                .fluentPut("max_score", keys.isEmpty() && !docs.isEmpty() ? 1.0 : null).fluentPut("hits", page);
    }

    /** the smallest value for an ascending sort, the largest for a descending one */
    private static Object sortValue(Index index, JSONObject doc, String[] key) {
        List<Object> values = fieldValues(index, doc, key[0]);
        Comparator<Object> byValue = ElasticsearchServer::compare;
        return values.isEmpty() ? null : "desc".equals(key[1]) ? values.stream().max(byValue).get() : values.stream().min(byValue).get();
    }

    private static JSONObject aggregate(Index index, String indexName, List<Map.Entry<String, JSONObject>> docs, JSONObject aggs, boolean typedKeys) {
        JSONObject results = new JSONObject(true);
        for (String name : aggs.keySet()) {
            JSONObject spec = aggs.getJSONObject(name);
            String kind = spec.keySet().stream().filter(k -> !"aggs".equals(k) && !"aggregations".equals(k) && !"meta".equals(k)).findFirst().orElseThrow();
            JSONObject options = spec.getJSONObject(kind);
            JSONObject subAggs = spec.containsKey("aggs") ? spec.getJSONObject("aggs") : spec.getJSONObject("aggregations");
            List<Object> all = new ArrayList<>();
            docs.forEach(doc -> all.addAll(options.containsKey("field") ? fieldValues(index, doc.getValue(), options.getString("field")) : List.of()));
            JSONObject result;
            String type = kind;
            switch (kind) {
                case "avg":
                    result = new JSONObject().fluentPut("value", all.isEmpty() ? null
                            : all.stream().mapToDouble(v -> new BigDecimal(String.valueOf(v)).doubleValue()).average().getAsDouble());
                    break;
                case "cardinality":
                    result = new JSONObject().fluentPut("value", new LinkedHashSet<>(all).size());
                    break;
                case "top_hits":
                    result = new JSONObject().fluentPut("hits", hits(index, indexName, docs, options.getJSONArray("sort"),
                            options.containsKey("from") ? options.getIntValue("from") : 0, options.containsKey("size") ? options.getIntValue("size") : 3));
                    break;
                case "terms":
                    type = all.stream().allMatch(v -> v instanceof Number) && !all.isEmpty()
                            ? (all.stream().allMatch(v -> v instanceof Integer || v instanceof Long) ? "lterms" : "dterms") : "sterms";
                    // Text values are bucketed too and the include, exclude and missing options
                    // are ignored, unlike Elasticsearch, which refuses a terms aggregation on a
                    // text field without fielddata.
                    result = terms(index, indexName, docs, options, subAggs, typedKeys);
                    break;
                default:
                    throw new EsError(400, "parsing_exception", "unknown aggregation [" + kind + "]");
            }
            results.put(typedKeys ? type + "#" + name : name, result);
        }
        return results;
    }

    private static JSONObject terms(Index index, String indexName, List<Map.Entry<String, JSONObject>> docs, JSONObject options,
                                    JSONObject subAggs, boolean typedKeys) {
        Map<Object, List<Map.Entry<String, JSONObject>>> groups = new LinkedHashMap<>();
        for (Map.Entry<String, JSONObject> doc : docs) {
            for (Object key : new LinkedHashSet<>(fieldValues(index, doc.getValue(), options.getString("field")))) {
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(doc);
            }
        }
        List<JSONObject> buckets = new ArrayList<>();
        for (Map.Entry<Object, List<Map.Entry<String, JSONObject>>> group : groups.entrySet()) {
            JSONObject bucket = new JSONObject(true).fluentPut("key", group.getKey()).fluentPut("doc_count", group.getValue().size());
            if (subAggs != null) {
                bucket.putAll(aggregate(index, indexName, group.getValue(), subAggs, typedKeys));
            }
            buckets.add(bucket);
        }
        List<JSONObject> orders = clauses(options.get("order"));
        if (orders.isEmpty()) {
            orders = List.of(new JSONObject().fluentPut("_count", "desc"), new JSONObject().fluentPut("_key", "asc"));
        }
        Comparator<JSONObject> comparator = (x, y) -> 0;
        for (JSONObject order : orders) {
            String by = order.keySet().iterator().next();
            boolean desc = "desc".equals(order.getString(by));
            comparator = comparator.thenComparing((x, y) -> {
                int c = compare(bucketValue(x, by), bucketValue(y, by));
                return desc ? -c : c;
            });
        }
        buckets.sort(comparator);
        int size = options.containsKey("size") ? options.getIntValue("size") : 10;
        int other = buckets.stream().skip(size).mapToInt(b -> b.getIntValue("doc_count")).sum();
        return new JSONObject(true).fluentPut("doc_count_error_upper_bound", 0).fluentPut("sum_other_doc_count", other)
                .fluentPut("buckets", buckets.subList(0, Math.min(size, buckets.size())));
    }

    private static Object bucketValue(JSONObject bucket, String by) {
        if ("_count".equals(by) || "_key".equals(by)) {
            return bucket.get("_count".equals(by) ? "doc_count" : "key");
        }
        for (String key : bucket.keySet()) {
            if (key.equals(by) || key.endsWith("#" + by)) {
                Object value = bucket.getJSONObject(key).get("value");
                return value == null ? Double.NEGATIVE_INFINITY : value;
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    private static Reply error(int status, String type, String reason) {
        JSONObject cause = new JSONObject(true).fluentPut("type", type).fluentPut("reason", reason);
        return new Reply(status, new JSONObject(true).fluentPut("error", new JSONObject(true).fluentPut("root_cause", List.of(cause))
                .fluentPut("type", type).fluentPut("reason", reason)).fluentPut("status", status));
    }
}
