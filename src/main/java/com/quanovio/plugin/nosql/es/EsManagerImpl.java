/*
 * Maps the NosqlManager operations onto Elasticsearch through a RestHighLevelClient injected with
 * setClient; no method checks that client for null. Searches start from a NosqlBuilder.
 * buildSearchRequest turns its nested query groups into bool clauses and adds sorts and from/size
 * paging. Along the way it renames fields to their .keyword sub-fields whenever isKeywordField
 * reports one. queryForBuilder and aggregateByFields run that search and pack a JSON string of
 * documents plus paging counts into a NosqlQueryByBuilderRsqBO, reporting failures as respCode
 * 8888 instead of throwing. The write methods index, update, upsert and delete single documents,
 * bulk batches or query-selected sets, some through the low-level REST client with raw endpoints,
 * and two use a Painless script to edit one element of an array field.
 */
package com.quanovio.plugin.nosql.es;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.nosql.NosqlManager;
import com.quanovio.plugin.nosql.bo.NosqlOrderBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryAggBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryGroupBO;
import com.quanovio.plugin.nosql.constant.NosqlAggType;
import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlSortOrder;
import com.quanovio.plugin.nosql.es.strategy.EsQueryBoolQueryTypeStrategy;
import com.quanovio.plugin.nosql.es.strategy.EsQueryBoolQueryTypeStrategyImpl;
import com.quanovio.plugin.nosql.impl.NosqlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.fieldcaps.FieldCapabilities;
import org.elasticsearch.action.fieldcaps.FieldCapabilitiesRequest;
import org.elasticsearch.action.fieldcaps.FieldCapabilitiesResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.HttpAsyncResponseConsumerFactory;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.AvgAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Cardinality;
import org.elasticsearch.search.aggregations.metrics.CardinalityAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.TopHits;
import org.elasticsearch.search.aggregations.metrics.TopHitsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * The only per-instance state is client; options and mapper are static and shared by all
 * instances. Field names inside a NosqlBuilder passed to the search methods are changed in place
 * when a .keyword sub-field is chosen, so a builder reused for a second call already carries the
 * suffixed names and skips that lookup.
 */
public class EsManagerImpl implements NosqlManager {

    /**
     * log
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EsManagerImpl.class);

    /**
     * Replaced in the static block below. Only dealBatch, updateData and deleteData pass these
     * options; every other call here uses RequestOptions.DEFAULT and its default response buffer.
     */
    private static RequestOptions options = RequestOptions.DEFAULT;

    /**
     * Set through setClient after construction; every cluster call dereferences it directly, so it
     * must be set before any method that talks to Elasticsearch runs.
     */
    private RestHighLevelClient client;

    /**
     * Shared Jackson mapper that serializes documents in dealBatch and updateData;
     * convertObjectToMap creates its own mapper instead of using this one.
     */
    private static ObjectMapper mapper;

    /**
     * Number of list elements per bulk request in addBatch; subList cuts the input into slices of
     * this size.
     */
    private static final int batchSize = 1000;

    /**
     * Upper bound on attempts in addData, counting only connection-reset failures; with 3, a
     * request that resets three times in a row gives up after three one-second sleeps.
     */
    private static final int NUMBER_OF_RETRY = 3;

    static {
        // The limit is 500 * 1024 * 1024 = 524,288,000 bytes; a response body larger than that
        // fails while being read rather than being buffered further.
        RequestOptions.Builder requestOptions = RequestOptions.DEFAULT.toBuilder();
        // 修改request.options里面的参数，响应缓冲上限设为500M
        requestOptions.setHttpAsyncResponseConsumerFactory(new HttpAsyncResponseConsumerFactory.HeapBufferedResponseConsumerFactory(500 * 1024 * 1024));
        options = requestOptions.build();
        mapper = new ObjectMapper();
    }
    
    /**
     * Runs one paged search built by buildSearchRequest and fills rsqBO with the page of _source
     * maps as a JSON array string, the total hit count and the page count. Any exception,
     * including a null pageNo or pageSize being unboxed during building, is caught and only sets
     * respCode and respDesc, leaving the paging fields unset, so callers must check respCode.
     */
    @Override
    public NosqlQueryByBuilderRsqBO queryForBuilder(String index, NosqlBuilder nosqlBuilder) {
        NosqlQueryByBuilderRsqBO rsqBO = new NosqlQueryByBuilderRsqBO();
        try {
            // 分页
            Integer pageNo = nosqlBuilder.getPageNo();
            Integer pageSize = nosqlBuilder.getPageSize();
            // 创建请求对象并指定索引
            SearchRequest searchRequest = new SearchRequest(index);

            // 构建完整的搜索请求
            SearchSourceBuilder sourceBuilder = buildSearchRequest(index, nosqlBuilder);

            // 打印JSON查询
            String jsonSource = sourceBuilder.toString();
            // jsonSource is recorded before the search runs, so the caller still gets the
            // generated query text when the search itself fails.
            rsqBO.setJsonSource(jsonSource);

            // 设置搜索源
            searchRequest.source(sourceBuilder);

            // 执行搜索
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            // 解析结果
            SearchHits hits = searchResponse.getHits();
            // 安全处理总记录数
            long totalHitsValue = 0;
            List<Map<String, Object>> documents = new ArrayList<>();

            // A missing hits object or total counts as zero, and hits without a _source map are
            // skipped, so documents can hold fewer entries than the page size.
            if (hits != null) {
                totalHitsValue = hits.getTotalHits() != null ? hits.getTotalHits().value : 0;
                if (totalHitsValue > 0) {
                    for (SearchHit hit : hits.getHits()) {
                        if (hit != null && hit.getSourceAsMap() != null) {
                            documents.add(hit.getSourceAsMap());
                        }
                    }
                }
            }

            int totalPages = 0;
            // A pageSize of zero leaves totalPages at 0 instead of dividing by zero. Example: 45
            // hits with pageSize 20 gives ceil(2.25) = 3 pages.
            if(pageSize>0){
                // 计算总页数
                totalPages = (int) Math.ceil((double) totalHitsValue / pageSize);
            }

            // 将结果转换为JSON格式
            String resultStr = documents.isEmpty() ? "[]" : JSON.toJSONString(documents);
            // An empty page is stored as the literal "[]" rather than being passed to the
            // serializer.
            rsqBO.setDocumentStr(resultStr);
            rsqBO.setTotal(totalPages);
            // The long total is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
            rsqBO.setRecordsTotal((int) totalHitsValue);
            rsqBO.setPageNo(pageNo);
            rsqBO.setPageSize(pageSize);

        } catch (Exception e) {
            // 8888 is the only failure code set in this class; the stack trace goes to standard
            // error rather than to LOGGER.
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc(e.getMessage());
            e.printStackTrace();
        }
        return rsqBO;
    }

    /**
     * 构建完整的请求（查询条件、排序和分页）
     */
    private SearchSourceBuilder buildSearchRequest(String index, NosqlBuilder nosqlBuilder) throws IOException {

        // 分页
        Integer pageNo = nosqlBuilder.getPageNo();
        // pageNo and pageSize are unboxed here, so null values throw NullPointerException. pageNo
        // is 1-based: pageNo 3 with pageSize 20 gives from = 40, skipping the first two pages.
        Integer pageSize = nosqlBuilder.getPageSize();
        // 计算偏移量（from参数）
        int from = (pageNo - 1) * pageSize;

        // Shared by queryForBuilder, aggregateByFields and the query-based updateByScript; the
        // last two keep only parts of the returned builder and override or ignore the paging set
        // here.
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        // 创建BoolQueryBuilder
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // 构建查询条件（递归）
        boolQueryBuilder = parseQueryGroup(boolQueryBuilder, nosqlBuilder.getNosqlQueryGroupList(), index);
        // 将BoolQueryBuilder增加至SearchSourceBuilder
        sourceBuilder.query(boolQueryBuilder);

        // 添加排序字段
        for (NosqlOrderBO nosqlOrderBO : nosqlBuilder.getNosqlOrderList()) {
            // Blank field names are skipped. Any other name without the .keyword suffix costs one
            // field-capabilities request and is rewritten on the NosqlOrderBO itself when a
            // keyword sub-field exists, e.g. "title" becomes "title.keyword".
            if (StringUtils.isNotBlank(nosqlOrderBO.getFieldName())) {
                // 检查字段是否为keyword类型(注意：1.如果是keyword类型，直接指定即可 2.如果不是，则需要再指定为keyword)
                if (StringUtils.isNotBlank(nosqlOrderBO.getFieldName()) && !nosqlOrderBO.getFieldName().endsWith(".keyword")) {
                    boolean isKeyword = isKeywordField(index, nosqlOrderBO.getFieldName());
                    if (isKeyword) {
                        nosqlOrderBO.setFieldName(nosqlOrderBO.getFieldName() + ".keyword");
                    }
                }
                FieldSortBuilder fieldSortBuilder = new FieldSortBuilder(nosqlOrderBO.getFieldName());
                // Any sort order other than ASC, including null, sorts descending. Sorts are added
                // in list order, so earlier entries take precedence over later ones.
                if (NosqlSortOrder.ASC.equals(nosqlOrderBO.getSortOrder())) {
                    fieldSortBuilder.order(SortOrder.ASC);
                } else {
                    fieldSortBuilder.order(SortOrder.DESC);
                }
                sourceBuilder.sort(fieldSortBuilder);
            }
        }

        // 设置分页参数
        sourceBuilder.from(from);
        // If from plus size goes past the index's max_result_window (10000 by default),
        // Elasticsearch rejects the search, which reaches callers of queryForBuilder as respCode
        // 8888.
        sourceBuilder.size(pageSize);

        // 确保返回真实的总记录数
        sourceBuilder.trackTotalHits(true);

        // trackTotalHits(true) matters because Elasticsearch otherwise stops counting hits at
        // 10000, which would cap recordsTotal and totalPages for large result sets.
        return sourceBuilder;
    }

    /**
     *
     * 构建查询条件（递归查询）
     */
    private BoolQueryBuilder parseQueryGroup(BoolQueryBuilder boolQueryBuilder, List<NosqlQueryGroupBO> nosqlQueryGroupList, String index) throws IOException {
        // Adds one clause per group to boolQueryBuilder, which is both changed and returned: AND
        // groups go to must, OR to should, NOT to must_not, and a group with any other or a null
        // connect type is built but not attached. A group with child groups recurses and ignores
        // its own query list, while a leaf group turns each NosqlQueryBO into clauses on its inner
        // bool through the strategy. Example: groups [AND{a=1}, NOT{b=2}] yield must(bool{a=1})
        // and must_not(bool{b=2}).
        EsQueryBoolQueryTypeStrategy esQueryBoolQueryTypeStrategy = new EsQueryBoolQueryTypeStrategyImpl();
        // 遍历查询组
        for (NosqlQueryGroupBO nosqlQueryGroupBO : nosqlQueryGroupList) {
            // 创建BoolQueryBuilder
            BoolQueryBuilder innerBoolQuery = new BoolQueryBuilder();

            // 有嵌套路径时包装为嵌套查询
            QueryBuilder finalQuery;
            // The nested wrapper holds a reference to innerBoolQuery, so clauses added to it later
            // in this iteration still end up inside the nested query at nestedPath.
            if (StringUtils.isNotBlank(nosqlQueryGroupBO.getNestedPath())) {
                // 构建嵌套查询（使用 ScoreMode.Avg）
                finalQuery = new NestedQueryBuilder(
                        nosqlQueryGroupBO.getNestedPath(),
                        innerBoolQuery,
                        ScoreMode.Avg // 评分模式
                );
            } else {
                // 非嵌套查询
                finalQuery = innerBoolQuery;
            }

            // 递归构建子级查询
            if (!CollectionUtils.isEmpty(nosqlQueryGroupBO.getNosqlQueryGroupList())) {
                // The recursion fills innerBoolQuery itself, so its return value is not needed
                // here.
                parseQueryGroup(innerBoolQuery, nosqlQueryGroupBO.getNosqlQueryGroupList(), index);
                // 添加至主查询
                if (NosqlConnetType.AND.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.must(finalQuery);
                } else if (NosqlConnetType.OR.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.should(finalQuery);
                } else if (NosqlConnetType.NOT.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.mustNot(finalQuery);
                }
            } else {
                // 没有子查询组时直接构建查询条件
                for (NosqlQueryBO nosqlQueryBO : nosqlQueryGroupBO.getNosqlQueryList()) {
                    // 检查字段是否为keyword类型(注意：1.如果是keyword类型，直接指定即可 2.如果不是，则需要再指定为keyword)
                    if (StringUtils.isNotBlank(nosqlQueryBO.getFieldName()) && !nosqlQueryBO.getFieldName().endsWith(".keyword")) {
                        // Like sort fields, each condition field is looked up once and renamed in
                        // place on the NosqlQueryBO when a .keyword sub-field exists, before the
                        // strategy reads the name.
                        boolean isKeyword = isKeywordField(index, nosqlQueryBO.getFieldName());
                        if (isKeyword) {
                            nosqlQueryBO.setFieldName(nosqlQueryBO.getFieldName() + ".keyword");
                        }
                    }
                    // 组装为BoolQueryBuilder
                    esQueryBoolQueryTypeStrategy.buildQuery(nosqlQueryBO, innerBoolQuery);
                }
                // A leaf group with an empty query list still attaches an empty bool, which
                // Elasticsearch treats as matching every document.
                if (NosqlConnetType.AND.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.must(finalQuery);
                } else if (NosqlConnetType.OR.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.should(finalQuery);
                } else if (NosqlConnetType.NOT.equals(nosqlQueryGroupBO.getConnetType())) {
                    boolQueryBuilder.mustNot(finalQuery);
                }
            }

        }
        return boolQueryBuilder;
    }



    /**
     * 检查字段是否需要使用其keyword子字段（字段本身是keyword类型时直接使用，不需要）
     * @param index 索引名称
     * @param fieldName 字段名称
     * @return 是否需要追加.keyword
     */
    public boolean isKeywordField(String index, String fieldName) throws IOException {
        // Each call sends one field-capabilities request for the field and its .keyword sub-field.
        // Callers make one call per sort or condition field per search, so many fields mean many
        // round trips. Network errors propagate as IOException.
        FieldCapabilitiesRequest request = new FieldCapabilitiesRequest()
                .indices(index)
                .fields(fieldName, fieldName + ".keyword");

        FieldCapabilitiesResponse response = client.fieldCaps(request, RequestOptions.DEFAULT);

        // 检查字段是否为keyword类型
        Map<String, FieldCapabilities> fieldCaps = response.getField(fieldName);
        // getField keys its map by mapping type name. The result is true only when the field is
        // not keyword itself and its ".keyword" sub-field is mapped as keyword in any index that
        // matches index. A field missing from all indices gives null and counts as not keyword.
        if (fieldCaps != null && fieldCaps.get("keyword") != null) {
            return false;
        }
        Map<String, FieldCapabilities> keywordFieldCaps = response.getField(fieldName + ".keyword");
        if (keywordFieldCaps != null && keywordFieldCaps.get("keyword") != null) {
            return true;
        }

        return false;
    }

    /**
     * 从映射中提取字段类型
     */
    private String extractFieldType(Map<String, Object> sourceMap, String fieldName) {
        // Reads properties.<fieldName>.type from an index mapping given as nested maps. Only a
        // top-level property is found: a dotted path such as "a.b" is looked up as one key and
        // returns null. The unchecked casts throw ClassCastException if the map has another shape.
        Map<String, Object> properties = (Map<String, Object>) sourceMap.get("properties");
        if (properties != null) {
            Map<String, Object> fieldProperties = (Map<String, Object>) properties.get(fieldName);
            if (fieldProperties != null) {
                return (String) fieldProperties.get("type");
            }
        }
        return null;
    }

    /**
     * 使用聚合分组查询，并对根级别分组进行分页
     * @return NosqlQueryByBuilderRsqBO
     */
    @Override
    public NosqlQueryByBuilderRsqBO aggregateByFields(String index, NosqlBuilder nosqlBuilder) throws IOException {
        // Groups matching documents by a chain of terms aggregations taken from
        // getNosqlQueryAggList and pages over the root groups only. Each group item carries the
        // fields of its first detail document, up to 100 detail documents under "aggList", and the
        // next level's groups under "sub_aggregations". Errors, including an empty aggregation
        // list or a first entry that is not TERMS, are caught and reported as respCode 8888, so
        // the declared IOException never leaves this method.
        NosqlQueryByBuilderRsqBO rsqBO = new NosqlQueryByBuilderRsqBO();
        try {
            // 创建请求对象并指定索引
            SearchRequest searchRequest = new SearchRequest(index);

            // 构建完整的搜索请求
            SearchSourceBuilder sourceBuilder = buildSearchRequest(index, nosqlBuilder);

            List<NosqlQueryAggBO> aggList = nosqlBuilder.getNosqlQueryAggList();
            // The first entry names the root grouping field; the remaining entries form the lower
            // levels.
            NosqlQueryAggBO groupAgg = nosqlBuilder.getNosqlQueryAggList().get(0);

            // 第一个聚合必须是TERMS类型
            if (groupAgg.getAggType() != NosqlAggType.TERMS) {
                throw new IllegalArgumentException("第一个聚合必须是 TERMS 类型用于分组");
            }

            // 获取分页参数
            Integer pageNo = nosqlBuilder.getPageNo();
            Integer pageSize = nosqlBuilder.getPageSize();

            // 计算需要获取的桶数量（取到当前页为止的所有桶）
            int maxBucketCount = 10000; // 最大桶数量
            // Terms aggregations take no offset, so every bucket up to the end of the requested
            // page is fetched and the page is cut out in memory. Example: pageNo 3 with pageSize
            // 20 asks for min(10000, 60) = 60 buckets; pageNo 600 with pageSize 20 is capped at
            // 10000, so that page comes back empty.
            int bucketCount = Math.min(maxBucketCount, pageSize * pageNo);

            // 在创建聚合时指定桶数量
            TermsAggregationBuilder groupAggregation = AggregationBuilders.terms("group_by_" + groupAgg.getFieldName())
                    .field(groupAgg.getFieldName())
                    .size(bucketCount); // 设置桶数量以确保获取足够的数据

            // 聚合排序
            List<BucketOrder> bucketOrders = new ArrayList<>();
            // Each group-level sort field becomes an avg sub-aggregation named avg_ plus the field
            // name with dots replaced by underscores, and buckets are ordered by those averages in
            // list order. Example: "price.amount" descending adds avg_price_amount and orders the
            // groups by it, highest first.
            if (groupAgg.getNosqlOrderList() != null && !groupAgg.getNosqlOrderList().isEmpty()) {
                for (NosqlOrderBO orderBO : groupAgg.getNosqlOrderList()) {
                    if (StringUtils.isNotBlank(orderBO.getFieldName())) {
                        // 设置排序方向
                        boolean ascFlag;
                        if (NosqlSortOrder.ASC.equals(orderBO.getSortOrder())) {
                            ascFlag = true;
                        } else {
                            ascFlag = false;
                        }
                        // 检查字段是否为keyword类型(注意：1.如果是keyword类型，直接指定即可 2.如果不是，则需要再指定为keyword)
                        if (StringUtils.isNotBlank(orderBO.getFieldName()) && !orderBO.getFieldName().endsWith(".keyword")) {
                            boolean isKeyword = isKeywordField(index, orderBO.getFieldName());
                            if (isKeyword) {
                                orderBO.setFieldName(orderBO.getFieldName() + ".keyword");
                            }
                        }

                        // 按子聚合的平均值对分组排序
                        String avgName = "avg_" + orderBO.getFieldName().replace(".", "_");
                        // The order refers to the avg aggregation by name, so this name must stay
                        // identical to the one passed to AggregationBuilders.avg below.
                        bucketOrders.add(BucketOrder.aggregation(avgName, ascFlag));
                        // 计算排序字段的平均值
                        AvgAggregationBuilder avgAggregation = AggregationBuilders
                                .avg(avgName)
                                .field(orderBO.getFieldName());
                        groupAggregation.subAggregation(avgAggregation);
                    }
                }
                // If every order entry has a blank name, the terms aggregation keeps
                // Elasticsearch's default bucket order, by document count descending.
                if (!bucketOrders.isEmpty()) {
                    groupAggregation.order(bucketOrders);
                }
            }

            // 创建明细聚合（排序只作用于每个分组内的明细，不是全部明细）
            TopHitsAggregationBuilder detailAggregation = AggregationBuilders.topHits("aggList").size(100);
            // These NosqlOrderBO objects were already handled by buildSearchRequest. Names
            // reaching this loop therefore either end in .keyword already or were found not to
            // need it, and for the latter the lookup simply repeats. The sorts order detail
            // documents inside each group's top hits, not the groups themselves.
            if (nosqlBuilder.getNosqlOrderList() != null && !nosqlBuilder.getNosqlOrderList().isEmpty()) {
                for (NosqlOrderBO orderBO : nosqlBuilder.getNosqlOrderList()) {
                    if (StringUtils.isNotBlank(orderBO.getFieldName())) {
                        // 设置排序方向
                        SortOrder sortOrder;
                        if (NosqlSortOrder.ASC.equals(orderBO.getSortOrder())) {
                            sortOrder = SortOrder.ASC;
                        } else {
                            sortOrder = SortOrder.DESC;
                        }
                        // 检查字段是否为keyword类型(注意：1.如果是keyword类型，直接指定即可 2.如果不是，则需要再指定为keyword)
                        if (StringUtils.isNotBlank(orderBO.getFieldName()) && !orderBO.getFieldName().endsWith(".keyword")) {
                            boolean isKeyword = isKeywordField(index, orderBO.getFieldName());
                            if (isKeyword) {
                                orderBO.setFieldName(orderBO.getFieldName() + ".keyword");
                            }
                        }
                        // 存入明细中排序
                        detailAggregation.sort(
                                orderBO.getFieldName(),
                                sortOrder
                        );
                    }
                }
            }

            // 添加基数聚合用于计算总分组数
            CardinalityAggregationBuilder countAggregation = AggregationBuilders
                    .cardinality("unique_values_count")
                    .field(groupAgg.getFieldName());

            // 最终添加
            groupAggregation.subAggregation(detailAggregation);
            // 其余聚合逐级作为上一级分组的子聚合，同样带明细
            TermsAggregationBuilder parentAggregation = groupAggregation;
            // Each later entry becomes a terms level under the previous one, whatever its aggType,
            // and reuses the same top-hits builder, so every level returns details with the same
            // sort. These levels set no size, so Elasticsearch's default of 10 buckets per level
            // applies.
            for (NosqlQueryAggBO subAgg : aggList.subList(1, aggList.size())) {
                TermsAggregationBuilder subAggregation = AggregationBuilders.terms("group_by_" + subAgg.getFieldName())
                        .field(subAgg.getFieldName())
                        .subAggregation(detailAggregation);
                parentAggregation.subAggregation(subAggregation);
                parentAggregation = subAggregation;
            }
            // The cardinality aggregation sits beside the root terms aggregation, not under it, so
            // it counts distinct group values over all matching documents. Elasticsearch computes
            // this count approximately.
            sourceBuilder.aggregation(groupAggregation);
            sourceBuilder.aggregation(countAggregation);
            // size(0) suppresses ordinary hits; the response carries results only in its
            // aggregations.
            sourceBuilder.size(0);

            // 设置搜索源
            searchRequest.source(sourceBuilder);

            // 打印JSON查询
            String jsonSource = sourceBuilder.toString();
            rsqBO.setJsonSource(jsonSource);

            // 执行搜索（一次性获取所有级别数据并加载到内存）
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            // 获取总记录数
            Cardinality uniqueValuesCount = searchResponse.getAggregations().get("unique_values_count");
            // The number of distinct root values is reported as the record total; with pageSize 20
            // and 45 groups, totalPages comes out as 3.
            long totalHitsValue = uniqueValuesCount.getValue();

            // 计算总页数
            int totalPages = (int) Math.ceil((double) totalHitsValue / pageSize);

            // 处理聚合结果并应用分页到根级别聚合
            List<Map<String, Object>> documents = processAggregationResultsWithPagination(searchResponse.getAggregations(), aggList, pageNo, pageSize);

            // 将结果转换为JSON格式
            String resultStr = documents.isEmpty() ? "[]" : JSON.toJSONString(documents, SerializerFeature.DisableCircularReferenceDetect);
            // DisableCircularReferenceDetect makes fastjson write repeated objects in full. Nested
            // values from the first hit's source are shared between the group item and its aggList
            // entry and would otherwise be written as $ref references.
            rsqBO.setDocumentStr(resultStr);
            rsqBO.setTotal(totalPages);
            rsqBO.setRecordsTotal((int) totalHitsValue);
            rsqBO.setPageNo(pageNo);
            rsqBO.setPageSize(pageSize);
        } catch (Exception e) {
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc(e.getMessage());
            e.printStackTrace();
        }
        return rsqBO;
    }

    /**
     * Cuts the root-level buckets down to the requested page and converts each into a map, passing
     * deeper levels to processAggregationResults without paging. Buckets are found under the same
     * "group_by_" plus field name used when building, and details under "aggList". Example: 52
     * buckets with pageNo 3 and pageSize 20 give startIndex 40 and endIndex 52, so 12 items; a
     * startIndex past the end yields an empty list.
     */
    private List<Map<String, Object>> processAggregationResultsWithPagination(Aggregations aggregations,
                                                                              List<NosqlQueryAggBO> aggList,
                                                                              int pageNo,
                                                                              int pageSize) {
        List<Map<String, Object>> results = new ArrayList<>();

        if (aggregations == null || aggList.isEmpty()) {
            return results;
        }

        // 只对根级别聚合应用分页
        NosqlQueryAggBO currentAgg = aggList.get(0);
        String aggName = "group_by_" + currentAgg.getFieldName();
        Terms terms = aggregations.get(aggName);

        if (terms != null) {
            List<? extends Terms.Bucket> buckets = terms.getBuckets();

            // 计算该页的起始和结束索引
            int startIndex = (pageNo - 1) * pageSize;
            int endIndex = Math.min(startIndex + pageSize, buckets.size());

            // 只处理该页的桶
            for (int i = startIndex; i < endIndex; i++) {
                Terms.Bucket bucket = buckets.get(i);

                Map<String, Object> item = new HashMap<>();

                // 处理TopHits聚合（明细数据）
                TopHits topHits = bucket.getAggregations().get("aggList");
                if (topHits != null) {
                    SearchHits searchHits = topHits.getHits();
                    // When the top-hits total is positive, the first detail's fields are copied
                    // into the item. The "aggList" and "sub_aggregations" keys are put afterwards,
                    // so they overwrite any source fields with the same names.
                    if (searchHits.getTotalHits().value > 0) {
                        // 获取第一条带入父级别
                        SearchHit firstHit = searchHits.getAt(0);
                        Map<String, Object> sourceAsMap = firstHit.getSourceAsMap();
                        item.putAll(sourceAsMap);
                    }
                    // 获取所有明细数据
                    List<Map<String, Object>> details = new ArrayList<>();
                    for (SearchHit hit : searchHits) {
                        Map<String, Object> sourceAsMap = hit.getSourceAsMap();
                        details.add(sourceAsMap);
                    }
                    item.put("aggList", details);
                }


                // 处理嵌套的子聚合（如果有的话）
                if (aggList.size() > 1) {
                    // subList is a view of aggList, so the recursion walks the remaining levels
                    // without copying the list.
                    List<Map<String, Object>> subResults = processAggregationResults(
                            bucket.getAggregations(),
                            aggList.subList(1, aggList.size())
                    );
                    item.put("sub_aggregations", subResults);
                }

                results.add(item);
            }
        }

        return results;
    }



    /**
     * 处理聚合结果
     */
    private List<Map<String, Object>> processAggregationResults(Aggregations aggregations, List<NosqlQueryAggBO> aggList) {
        // Does the same conversion as the paged version but for every bucket of the level,
        // recursing until the aggregation list is used up. An empty list or a missing named
        // aggregation gives an empty result for that level.
        List<Map<String, Object>> results = new ArrayList<>();

        if (aggregations == null || aggList.isEmpty()) {
            return results;
        }

        NosqlQueryAggBO currentAgg = aggList.get(0);
        String aggName = "group_by_" + currentAgg.getFieldName();
        Terms terms = aggregations.get(aggName);

        if (terms != null) {
            for (Terms.Bucket bucket : terms.getBuckets()) {
                Map<String, Object> item = new HashMap<>();

                // 处理TopHits聚合（明细数据）
                TopHits topHits = bucket.getAggregations().get("aggList");
                if (topHits != null) {
                    SearchHits searchHits = topHits.getHits();
                    if (searchHits.getTotalHits().value > 0) {
                        // 获取第一条带入父级别
                        SearchHit firstHit = searchHits.getAt(0);
                        Map<String, Object> sourceAsMap = firstHit.getSourceAsMap();
                        item.putAll(sourceAsMap);
                    }
                    // 获取所有明细数据
                    List<Map<String, Object>> details = new ArrayList<>();
                    for (SearchHit hit : searchHits) {
                        Map<String, Object> sourceAsMap = hit.getSourceAsMap();
                        details.add(sourceAsMap);
                    }
                    item.put("aggList", details);
                }

                // 处理嵌套的子聚合（如果有的话）
                if (aggList.size() > 1) {
                    List<Map<String, Object>> subResults = processAggregationResults(
                            bucket.getAggregations(),
                            aggList.subList(1, aggList.size())
                    );
                    item.put("sub_aggregations", subResults);
                }

                results.add(item);
            }
        }

        return results;
    }

    /**
     * 查询全量数据
     * @throws IOException
     */
    @Override
    public NosqlQueryByBuilderRsqBO queryAll(String index, int pageNo, int pageSize) throws IOException {
        // Pages through all documents with a match_all query. Unlike the builder-based search it
        // has no try/catch, so failures propagate to the caller. It does not set trackTotalHits,
        // so the total follows Elasticsearch's default counting limit of 10000. Example: pageNo 2
        // with pageSize 50 gives from = 50.
        NosqlQueryByBuilderRsqBO rsqBO = new NosqlQueryByBuilderRsqBO();
        // 计算偏移量（from参数）
        int from = (pageNo - 1) * pageSize;

        // 创建请求对象并指定索引
        SearchRequest searchRequest = new SearchRequest(index);

        // 创建查询源构建器
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        // 设置查询条件为匹配所有文档
        sourceBuilder.query(QueryBuilders.matchAllQuery());

        // 设置分页参数
        sourceBuilder.from(from);
        sourceBuilder.size(pageSize);

        // 设置搜索源
        searchRequest.source(sourceBuilder);

        // 执行搜索
        SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

        // 解析结果
        SearchHits hits = searchResponse.getHits();
        // 安全处理总记录数
        long totalHitsValue = 0;
        List<Map<String, Object>> documents = new ArrayList<>();

        if (hits != null) {
            totalHitsValue = hits.getTotalHits() != null ? hits.getTotalHits().value : 0;
            if (totalHitsValue > 0) {
                for (SearchHit hit : hits.getHits()) {
                    if (hit != null && hit.getSourceAsMap() != null) {
                        documents.add(hit.getSourceAsMap());
                    }
                }
            }
        }

        // 计算总页数
        int totalPages = (int) Math.ceil((double) totalHitsValue / pageSize);

        // 将结果转换为JSON格式
        String resultStr = documents.isEmpty() ? "[]" : JSON.toJSONString(documents);
        rsqBO.setDocumentStr(resultStr);
        rsqBO.setTotal(totalPages);
        rsqBO.setRecordsTotal((int) totalHitsValue);
        rsqBO.setPageNo(pageNo);
        rsqBO.setPageSize(pageSize);
        return rsqBO;
    }

    /**
     * Collects the _source map of every hit on the response's current page, keeping null entries
     * for hits without a source, unlike the filtering loops in the search methods.
     */
    private List<Map<String, Object>> extractDocuments(SearchResponse searchResponse) {
        return Arrays.stream(searchResponse.getHits().getHits())
                .map(hit -> hit.getSourceAsMap())
                .collect(Collectors.toList());
    }

    @Override
    public String addData(String index, String id, JSONObject object) {
        // Indexes one document through the low-level REST client. It returns the given id, or,
        // when id is null, the raw response body, whose JSON carries the generated id. Every
        // failure, including exhausted retries, an interrupted sleep or a status other than 200 or
        // 201, is logged and turns into a null return.
        try {
            String jsonString = JSON.toJSONString(object);
            // without an id Elasticsearch generates one, which needs a POST
            Request request = new Request(id != null ? "PUT" : "POST", "/" + index + "/_doc" + (id != null ? "/" + id : ""));
            request.setJsonEntity(jsonString);
            // Only IOExceptions whose message mentions a connection reset are retried, each after
            // a one-second sleep. Any other exception ends the loop at once by throwing to the
            // outer catch.
            int retryCount = 0;
            Response response = null;
            
            while (retryCount < NUMBER_OF_RETRY) {
                try {
                    response = getLowLevelClient().performRequest(request);
                    break;
                } catch (IOException e) {
                    if (e.getMessage().contains("Connection reset by peer")) {
                        LOGGER.error("出现Connection reset by peer异常，重试第{}次", retryCount + 1);
                        try {
                            Thread.sleep(1000);
                            retryCount++;
                        } catch (InterruptedException ie) {
                            // Restoring the interrupt flag keeps the interruption visible to the
                            // caller; the break leaves response null, which is then reported as
                            // retries exhausted.
                            Thread.currentThread().interrupt();
                            LOGGER.error("线程中断异常：", ie);
                            break;
                        }
                    } else {
                        LOGGER.error("请求失败：", e);
                        throw new Exception("请求失败", e);
                    }
                } catch (Exception e) {
                    LOGGER.error("请求失败：", e);
                    throw new Exception("请求失败", e);
                }
            }
            
            if (response == null) {
                throw new Exception("请求失败，重试次数达到上限");
            }
            
            // 201 is the usual status when a new document is created and 200 when an existing one
            // is overwritten; any other status is only logged.
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
                String responseBody = EntityUtils.toString(response.getEntity());
                return id != null ? id : responseBody;
            } else {
                LOGGER.info("插入数据失败，状态码: " + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            LOGGER.info("插入数据失败", e);
        }
        return null;
    }

    @Override
    public void addBatch(String index, List<Map<String, JSONObject>> list) {
        // Splits the list into slices of batchSize and sends each slice as one bulk request.
        // Failures are logged per slice and not returned. Example: 2,500 entries give ceil(2.5) =
        // 3 slices of 1000, 1000 and 500. A null list throws NullPointerException here.
        if (list.isEmpty()) {
            return;
        }
        int pages = (int) Math.ceil((list.size() / (batchSize * 1.0)));
        for (int i = 0; i < pages; i++) {
            List<Map<String, JSONObject>> subList = subList(list, batchSize, i);
            dealBatch(index, subList);
            LOGGER.info("批量处理第--" + i + "次,共计:" + subList.size() + "--条...");
        }
        LOGGER.info("插入完毕，共计:" + list.size() + "--条...");
    }

    /**
     * Returns a new list holding page currentPage (0-based) of dataList, pageSize elements long or
     * shorter at the end. Example: 2,500 elements, pageSize 1000, currentPage 2 starts at index
     * 2000 and stops after 500 elements. A page beyond the end, a null list or an empty list gives
     * an empty list, and a negative page is read as page 0.
     */
    public List<Map<String, JSONObject>> subList(List<Map<String, JSONObject>> dataList, int pageSize, int currentPage) {
        List<Map<String, JSONObject>> currentPageList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            int currIdx = (currentPage > 0 ? currentPage * pageSize : 0);
            for (int i = 0; i < pageSize && i < dataList.size() - currIdx; i++) {
                Map<String, JSONObject> map = dataList.get(currIdx + i);
                currentPageList.add(map);
            }
        }
        return currentPageList;
    }

    /**
     * Each map entry becomes one IndexRequest whose key is the document id and whose value is
     * serialized by the shared mapper, so an existing document with that id is replaced. An entry
     * that fails to serialize is skipped and the rest are still sent; bulk item failures and IO
     * errors are only logged.
     */
    private void dealBatch(String index, List<Map<String, JSONObject>> list) {
        BulkRequest request = new BulkRequest();
        list.forEach(map -> {
            for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                IndexRequest indexRequest = new IndexRequest();
                indexRequest.index(index);
                indexRequest.id(entry.getKey());
                try {
                    indexRequest.source(mapper.writeValueAsString(entry.getValue()), XContentType.JSON);
                } catch (JsonProcessingException e1) {
                    e1.printStackTrace();
                    continue;
                }
                request.add(indexRequest);
            }
        });

        BulkResponse responses = null;
        try {
            responses = client.bulk(request, options);
            if (responses.hasFailures()) {
                LOGGER.info("批量插入有失败数据!");
            }
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.error("商品信息同步失败：" + e.getMessage());
        }
    }

    /**
     * 根据条件删除ES数据
     *
     * @param endPoint 请求路径
     * @param qryJson  删除条件
     * @return 是否删除了数据
     */
    @Override
    public Boolean deleteDataByCondition(String endPoint, JSONObject qryJson) {
        // Posts qryJson to the given endpoint and reads the "deleted" count from the JSON reply,
        // as returned by _delete_by_query. The result is true only when at least one document was
        // deleted. IO errors, including error statuses that the low-level client raises as
        // ResponseException, give false.
        boolean deleteResult = false;
        HttpEntity entity = new NStringEntity(qryJson.toJSONString(), ContentType.APPLICATION_JSON);
        try {
            Request request = new Request("POST", endPoint);
            request.setEntity(entity);
            Response response = client.getLowLevelClient().performRequest(request);
            String result = EntityUtils.toString(response.getEntity());
            if (StringUtils.isNotBlank(result)) {
                JSONObject deleteResultJson = JSONObject.parseObject(result);
                int deleteCount = deleteResultJson.getInteger("deleted");
                if (deleteCount > 0) {
                    deleteResult = true;
                }
            }
        } catch (IOException e) {
            LOGGER.error("根据条件删除ES数据失败", e);
        }
        return deleteResult;
    }

    @Override
    public Boolean updateData(String index, String id, JSONObject qryJson) throws Exception {
        // Sends a partial update whose doc is the serialized qryJson, so its fields are merged
        // into the existing document with this id; a missing document makes the update fail. A
        // connection reset is retried once after one second, and a second failure returns false.
        // Any other error is rethrown wrapped in an Exception, and success returns true.
        boolean updateResult = true;
        IndexRequest indexRequest = new IndexRequest();
        indexRequest.index(index);
        indexRequest.id(id);
        try {
            indexRequest.source(mapper.writeValueAsString(qryJson), XContentType.JSON);
            UpdateRequest updateRequest = new UpdateRequest();
            updateRequest.index(index);
            updateRequest.id(id);
            updateRequest.doc(indexRequest);
            UpdateResponse rspose = client.update(updateRequest, options);
            LOGGER.info(JSONObject.toJSONString(rspose));
        } catch (Exception e) {
            if (e.getMessage().contains("Connection reset by peer")) {
                LOGGER.error("出现Connection reset by peer异常，重试1次");
                try {
                    Thread.sleep(1000);
                    indexRequest.source(mapper.writeValueAsString(qryJson), XContentType.JSON);
                    UpdateRequest updateRequest = new UpdateRequest();
                    updateRequest.index(index);
                    updateRequest.id(id);
                    updateRequest.doc(indexRequest);
                    UpdateResponse rspose = client.update(updateRequest, options);
                    LOGGER.info(JSONObject.toJSONString(rspose));
                } catch (Exception ie) {
                    LOGGER.error("出现Connection reset by peer异常重试之后仍然失败：" + ie.getMessage());
                    return false;
                }
            } else {
                LOGGER.error("es 更新异常：" + e.getMessage());
                throw new Exception(e.getMessage(), e);
            }
        }
        return updateResult;
    }

    @Override
    public Boolean updateBatchData(String index, Map<String, Map<String, Object>> maps) throws IOException {
        // Queues one partial update per id with its values normalized for serialization, sends
        // them all in one bulk request, and returns false if any item failed. Scalars, maps and
        // null are kept as they are. Any other non-collection object goes through
        // convertObjectToMap.
        boolean result = true;
        BulkRequest request = new BulkRequest();

        // 处理Map中的所有值，确保都是ES支持的类型
        maps.forEach((id, map) -> {
            // 创建一个新的Map来存储处理后的值
            Map<String, Object> processedMap = new HashMap<>();

            // 遍历原始Map中的每一项，将复杂对象转换为Map
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Collection elements are normalized only one level deep: scalars, maps, null and
                // nested collections are added unchanged, and other objects are converted.
                if (value instanceof Collection) {
                    // 如果是集合类型，逐个处理集合中的每一项
                    Collection<?> collection = (Collection<?>) value;
                    List<Object> processedList = new ArrayList<>();

                    for (Object item : collection) {
                        if (item instanceof String || item instanceof Number || item instanceof Boolean ||
                                item instanceof Map || item instanceof Collection || item == null) {
                            // 基本类型直接添加
                            processedList.add(item);
                        } else {
                            // 复杂对象转换为Map
                            processedList.add(convertObjectToMap(item));
                        }
                    }

                    processedMap.put(key, processedList);
                } else if (value instanceof String || value instanceof Number || value instanceof Boolean ||
                        value instanceof Map) {
                    // 基本类型直接添加
                    processedMap.put(key, value);
                } else if (value != null) {
                    // 复杂对象转换为Map
                    processedMap.put(key, convertObjectToMap(value));
                } else {
                    // null值直接添加
                    processedMap.put(key, value);
                }
            }

            // 使用处理后的Map创建UpdateRequest
            request.add(new UpdateRequest(index, id.toString()).doc(processedMap));
        });

        // Item failures do not throw; they are detected through hasFailures and summarized by
        // buildFailureMessage. Request-level IO errors propagate to the caller.
        BulkResponse response = client.bulk(request, RequestOptions.DEFAULT);
        LOGGER.info(JSONObject.toJSONString(response));
        if (response.hasFailures()) {
            result = false;
            LOGGER.error("批量更新失败: {}", response.buildFailureMessage());
        }
        return result;
    }

    /**
     * 将对象转换为Map
     * @param obj 需要转换的对象
     * @return 转换后的Map
     */
    private Map<String, Object> convertObjectToMap(Object obj) {
        // Converts an object to a map through a fresh ObjectMapper and returns null for null. If
        // the conversion fails, the object is stored as a single "value" entry holding its
        // toString().
        if (obj == null) {
            return null;
        }

        try {
            // 使用Jackson将对象转换为Map
            ObjectMapper mapper = new ObjectMapper();
            return mapper.convertValue(obj, Map.class);
        } catch (Exception e) {
            // 转换失败时使用toString()作为备选方案
            LOGGER.warn("转换对象为Map失败，使用toString: {}", obj.getClass().getName(), e);
            Map<String, Object> fallbackMap = new HashMap<>();
            fallbackMap.put("value", obj.toString());
            return fallbackMap;
        }
    }

    @Override
    public Boolean updateBatchDataForNull(String index, Map<String, Map<String, Object>> maps) throws IOException {
        // Normalizes values and handles the bulk response exactly as updateBatchData does, but
        // each update is an upsert: when no document exists for an id, one is created from the
        // processed map instead of that item failing.
        boolean result = true;
        BulkRequest request = new BulkRequest();

        // 处理Map中的所有值，确保都是ES支持的类型
        maps.forEach((id, map) -> {
            // 创建一个新的Map来存储处理后的值
            Map<String, Object> processedMap = new HashMap<>();

            // 遍历原始Map中的每一项，将复杂对象转换为Map
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Collection) {
                    // 如果是集合类型，逐个处理集合中的每一项
                    Collection<?> collection = (Collection<?>) value;
                    List<Object> processedList = new ArrayList<>();

                    for (Object item : collection) {
                        if (item instanceof String || item instanceof Number || item instanceof Boolean ||
                                item instanceof Map || item instanceof Collection || item == null) {
                            // 基本类型直接添加
                            processedList.add(item);
                        } else {
                            // 复杂对象转换为Map
                            processedList.add(convertObjectToMap(item));
                        }
                    }

                    processedMap.put(key, processedList);
                } else if (value instanceof String || value instanceof Number || value instanceof Boolean ||
                        value instanceof Map) {
                    // 基本类型直接添加
                    processedMap.put(key, value);
                } else if (value != null) {
                    // 复杂对象转换为Map
                    processedMap.put(key, convertObjectToMap(value));
                } else {
                    // null值直接添加
                    processedMap.put(key, value);
                }
            }

            // 使用处理后的Map创建UpdateRequest
            request.add(new UpdateRequest(index, id.toString())
                    .doc(processedMap)
                    .docAsUpsert(true));
        });

        BulkResponse response = client.bulk(request, RequestOptions.DEFAULT);
        LOGGER.info(JSONObject.toJSONString(response));
        if (response.hasFailures()) {
            result = false;
            LOGGER.error("批量更新失败: {}", response.buildFailureMessage());
        }
        return result;
    }

    @Override
    public Boolean deleteData(String index, String id) {
        // Deletes one document by id using the buffered options. Exceptions are printed, logged
        // and turned into false; otherwise the result is true.
        boolean deleteResult = true;
        IndexRequest indexRequest = new IndexRequest();
        indexRequest.index(index);
        indexRequest.id(id);
        try {
            DeleteRequest deleteRequest = new DeleteRequest();
            deleteRequest.index(index);
            deleteRequest.id(id);
            DeleteResponse rspose = client.delete(deleteRequest, options);
            LOGGER.info(JSONObject.toJSONString(rspose));
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("es 删除异常：" + e.getMessage());
            return false;
        }
        return deleteResult;
    }

    @Override
    public Boolean deleteBatchData(String index, List<String> ids) {
        // All ids go into a single bulk request with no splitting by batchSize; a thrown exception
        // is printed, logged and returns false.
        boolean deleteResult = true;
        try {
            BulkRequest request = new BulkRequest();
            for (String id : ids) {
                request.add(new DeleteRequest().index(index).id(id));
            }
            // Item-level failures in the bulk response are logged and make the result false.
            BulkResponse response = client.bulk(request, RequestOptions.DEFAULT);
            LOGGER.info(JSONObject.toJSONString(response));
            if (response.hasFailures()) {
                LOGGER.error("es 批量删除失败：" + response.buildFailureMessage());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("es 删除异常：" + e.getMessage());
            return false;
        }
        return deleteResult;
    }

    @Override
    public String updateByQuery(String index, String qryJson) {
        // Sends qryJson unchanged as the body of _update_by_query on the index and returns the raw
        // response body. On any failure only the message is logged and "" is returned, so callers
        // must inspect the returned text.
        String endPoint = "/" + index + "/_update_by_query";
        // The check keeps the concatenated message from being built when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("source---->" + qryJson);
        }
        HttpEntity entity = new NStringEntity(qryJson, ContentType.APPLICATION_JSON);
        Request request = new Request(
                "POST",
                endPoint);
        request.setEntity(entity);

        Response response;
        String result = "";
        try {
            response = client.getLowLevelClient().performRequest(request);
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        return result;
    }

    /**
     * 通过脚本更新文档中的嵌套数组字段
     *
     * @param index          索引名称
     * @param id             文档ID
     * @param arrayFieldName 数组字段名称（如"permissionList"）
     * @param idFieldName    用于查找对象的ID字段名称（如"id"）
     * @param idValue        要查找的ID值
     * @param newParams      包含新更新内容的字段名和值（如["state":"1"]），如果只是单纯删除这个param可以传null
     * @throws IOException 可能抛出的IO异常
     */
    @Override
    public void updateByScript(String index, String id, String arrayFieldName, String idFieldName, String idValue, Map<String, Object> newParams) throws IOException {
        // 创建更新请求
        UpdateRequest request = new UpdateRequest(index, id);

        // Painless脚本：按ID查找数组元素，替换、删除或追加
        String scriptSource = "def fieldName = params.arrayFieldName;" +
                "def idField = params.idFieldName;" +
                "def idValue = params.idValue;" +
                "def hasNewParams = params.hasNewParams;" +
                "boolean found = false;" +
                "for (int i = 0; i < ctx._source[fieldName].size(); i++) {" +
                "    if (ctx._source[fieldName][i][idField] == idValue) {" +
                "        if (!hasNewParams) {" +
                "            ctx._source[fieldName].remove(i);" +
                "        } else {" +
                "            ctx._source[fieldName][i] = params.newObject;" +
                "        }" +
                "        found = true;" +
                "        break;" +
                "    }" +
                "}" +
                "if (!found && hasNewParams) {" +
                "    ctx._source[fieldName].add(params.newObject);" +
                "}";

        // 准备脚本参数
        boolean hasNewParams = newParams != null && !newParams.isEmpty();

        // 构建完整的对象参数
        Map<String, Object> newObject = new HashMap<>();
        // newObject always starts with the id field, so a replaced or appended element keeps
        // idValue even when newParams omits it; a newParams entry with the same key overrides it.
        // Example: permissionList holding {id:"7", state:"0"}, idValue "7" and newParams
        // {state:"1"} replaces that element with {id:"7", state:"1"}, dropping any other keys the
        // old element had. Null newParams removes the element instead, and an unmatched id with
        // newParams appends newObject.
        newObject.put(idFieldName, idValue); // 添加必要的ID字段

        if (hasNewParams) {
            // 添加所有新参数
            newObject.putAll(newParams);
        }
        // Field names and values reach the script only through params, and the script stops after
        // the first element whose id field equals idValue, so at most one element changes.
        Map<String, Object> params = new HashMap<>();
        params.put("arrayFieldName", arrayFieldName);
        params.put("idFieldName", idFieldName);
        params.put("idValue", idValue);
        params.put("newObject", newObject);
        // 添加标志：true表示替换或追加元素，false表示删除元素
        params.put("hasNewParams", hasNewParams);

        // 设置脚本和参数
        request.script(new Script(ScriptType.INLINE, "painless", scriptSource, params));

        // 执行更新
        UpdateResponse response = client.update(request, RequestOptions.DEFAULT);
        // Only the result is logged; failures of the update call, such as a missing document,
        // propagate to the caller.
        LOGGER.info("更新结果: " + response.getResult() + ", 操作类型: " + (hasNewParams ? "更新/新增" : "删除"));

    }


    /**
     * 通过脚本来更新es中数据
     * @throws IOException
     */
    @Override
    public String updateByScript(String index, NosqlBuilder nosqlBuilder, String arrayFieldName, String idFieldName, String idValue, Map<String, Object> newParams) throws IOException {
        // 检查字段是否为keyword类型(注意：1.如果是keyword类型，直接指定即可 2.如果不是，则需要再指定为keyword)
        String queryField = arrayFieldName + "." + idFieldName;
        if (StringUtils.isNotBlank(queryField) && !queryField.endsWith(".keyword")) {
            boolean isKeyword = isKeywordField(index, queryField);
            if (isKeyword) {
                queryField = queryField + ".keyword";
            }
        }

        // 构建完整的搜索请求
        SearchSourceBuilder sourceBuilder = buildSearchRequest(index, nosqlBuilder);

        // 构建更复杂的查询，包括存在性检查
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery()
                .must(sourceBuilder.query()) // 使用已构建的查询
                .filter(QueryBuilders.existsQuery(arrayFieldName)); // 确保字段存在

        // 创建按查询更新请求
        UpdateByQueryRequest request = new UpdateByQueryRequest(index);
        // Only the query part of the built source is reused, so from, size and sorts set by
        // buildSearchRequest do not limit which documents are updated. The exists filter restricts
        // the update to documents that have a value in arrayFieldName.
        request.setQuery(boolQuery);

        // 设置批处理大小以提高性能
        request.setBatchSize(5000);

        // Documents are read in scroll batches of 5000 with no throttling. With conflicts set to
        // proceed, documents changed concurrently are counted as version conflicts and skipped
        // instead of aborting the run.
        request.setRequestsPerSecond(Float.POSITIVE_INFINITY); // 不限速

        // 设置冲突时继续而不是中止
        request.setConflicts("proceed");

        // 不刷新索引以提高性能 - 如果需要立即可见的结果，可设为true
        request.setRefresh(false);

        // 脚本源代码
        String scriptSource = "def arrayField = ctx._source[params.arrayFieldName];" +
                "if (arrayField == null) {" +
                "    if (params.hasNewParams) {" +
                "        ctx._source[params.arrayFieldName] = [params.newObject];" +
                "    }" +
                "} else {" +
                "    for (int i = 0; i < arrayField.size(); i++) {" +
                "        if (arrayField[i] != null && arrayField[i][params.idFieldName] == params.idValue) {" +
                "            if (params.hasNewParams) {" +
                "                arrayField[i] = params.newObject;" +
                "            } else {" +
                "                arrayField.remove(i);" +
                "            }" +
                "            return;" + // 找到后立即返回，避免无谓循环
                "        }" +
                "    }" +
                "    if (params.hasNewParams) {" +
                "        arrayField.add(params.newObject);" +
                "    }" +
                "}";

        // 准备参数
        boolean hasNewParams = newParams != null && !newParams.isEmpty();
        // Parameters follow the single-document updateByScript, so the same replace, remove or
        // append rules apply to every matched document. A document whose array is null gets a new
        // one-element array when newParams is given.
        Map<String, Object> newObject = new HashMap<>();
        newObject.put(idFieldName, idValue);
        if (hasNewParams) {
            newObject.putAll(newParams);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("arrayFieldName", arrayFieldName);
        params.put("idFieldName", idFieldName);
        params.put("idValue", idValue);
        params.put("newObject", newObject);
        params.put("hasNewParams", hasNewParams);

        request.setScript(new Script(ScriptType.INLINE, "painless", scriptSource, params));

        // 执行更新前记录开始时间
        long startTime = System.currentTimeMillis();

        // 执行更新
        BulkByScrollResponse response = client.updateByQuery(request, RequestOptions.DEFAULT);
        // Elapsed time covers the synchronous updateByQuery call only; the returned string repeats
        // the log line with the updated count from the response.
        long endTime = System.currentTimeMillis();
        String res = "更新结果: 成功更新 " + response.getUpdated() + " 个文档, 操作类型: " +
                (hasNewParams ? "更新/新增" : "删除") +
                ", 耗时: " + (endTime - startTime) + "ms";
        LOGGER.info(res);
        return res;
    }

    /**
     * Exposes the low-level REST client behind client for raw requests such as those in addData;
     * it throws NullPointerException if setClient has not been called.
     */
    public RestClient getLowLevelClient() {
        return client.getLowLevelClient();
    }

    /**
     * Stores the client used by every cluster call; nothing here checks it for null.
     */
    public void setClient(RestHighLevelClient client) {
        this.client = client;
    }

}
