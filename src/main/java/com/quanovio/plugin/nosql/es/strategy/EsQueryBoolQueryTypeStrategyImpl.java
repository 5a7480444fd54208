/*
 * Turns one query descriptor into Elasticsearch clauses and appends them to a BoolQueryBuilder
 * that the caller supplies. buildQuery chooses a builder method from the query type and from which
 * value fields are filled in. Each builder makes a leaf query (term, terms, wildcard, range or
 * exists). When the nested type is LIST, it wraps that leaf in a nested query whose path is the
 * field name up to its first dot. The clause is added as must when the connect type is AND, and as
 * should for any other value, including null. The passed builder is the only state and is changed
 * in place, so repeated calls on one builder add up their clauses.
 */
package com.quanovio.plugin.nosql.es.strategy;

import com.quanovio.plugin.nosql.bo.NosqlQueryBO;
import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlNestedType;
import com.quanovio.plugin.nosql.constant.NosqlQueryType;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.springframework.util.CollectionUtils;

/**
 * 构建ES查询对象 策略实现
 *
 */
public class EsQueryBoolQueryTypeStrategyImpl implements EsQueryBoolQueryTypeStrategy {
    @Override
    public void buildQuery(NosqlQueryBO nosqlQueryBO, BoolQueryBuilder boolQueryBuilder) {
        // A query type that matches none of the branches, null included, adds nothing. In the
        // ACCURATE and WILD_CARD branches, a non-blank single value wins over the list. If the
        // field name is blank, or both the value and the list are empty, no clause is added.
        if (NosqlQueryType.ACCURATE.equals(nosqlQueryBO.getQueryType())) {
            if (StringUtils.isNotBlank(nosqlQueryBO.getFieldName()) && StringUtils.isNotBlank(nosqlQueryBO.getFieldValue())) {
                buildQueryForSingleAccurate(boolQueryBuilder, nosqlQueryBO.getFieldName(),
                        nosqlQueryBO.getFieldValue(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            } else if (StringUtils.isNotBlank(nosqlQueryBO.getFieldName()) && !CollectionUtils.isEmpty(nosqlQueryBO.getFieldValueList())) {
                buildQueryForListAccurate(boolQueryBuilder, nosqlQueryBO.getFieldName(),
                        nosqlQueryBO.getFieldValueList(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            }
        } else if (NosqlQueryType.WILD_CARD.equals(nosqlQueryBO.getQueryType())) {
            if (StringUtils.isNotBlank(nosqlQueryBO.getFieldName()) && StringUtils.isNotBlank(nosqlQueryBO.getFieldValue())) {
                buildQueryForSingleWildcard(boolQueryBuilder, nosqlQueryBO.getFieldName(),
                        nosqlQueryBO.getFieldValue(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            } else if (StringUtils.isNotBlank(nosqlQueryBO.getFieldName()) && !CollectionUtils.isEmpty(nosqlQueryBO.getFieldValueList())) {
                buildQueryForListWildcard(boolQueryBuilder, nosqlQueryBO.getFieldName(),
                        nosqlQueryBO.getFieldValueList(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            }
        } else if (NosqlQueryType.RANGE.equals(nosqlQueryBO.getQueryType())) {
            // String bounds win over date bounds: if either string bound is non-blank, both dates
            // are ignored. The field name is not checked for blankness in the range, null and
            // not-null branches.
            if (StringUtils.isNotBlank(nosqlQueryBO.getCreateFieldValue()) || StringUtils.isNotBlank(nosqlQueryBO.getEndFieldValue())) {
                buildQueryForRange(boolQueryBuilder, nosqlQueryBO.getFieldName(), nosqlQueryBO.getCreateFieldValue(),
                        nosqlQueryBO.getEndFieldValue(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            } else if (nosqlQueryBO.getCreateFieldDate() != null || nosqlQueryBO.getEndFieldDate() != null) {
                buildQueryForRangeDate(boolQueryBuilder, nosqlQueryBO.getFieldName(), nosqlQueryBO.getCreateFieldDate(),
                        nosqlQueryBO.getEndFieldDate(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
            }
        } else if (NosqlQueryType.NULL.equals(nosqlQueryBO.getQueryType())) {
            // NULL and NOT_NULL need no value, so only the field name, connect type and nested
            // type are passed on.
            buildQueryForNull(boolQueryBuilder, nosqlQueryBO.getFieldName(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
        } else if (NosqlQueryType.NOT_NULL.equals(nosqlQueryBO.getQueryType())) {
            buildQueryForNotNull(boolQueryBuilder, nosqlQueryBO.getFieldName(), nosqlQueryBO.getConnetType(), nosqlQueryBO.getNestedType());
        }
    }

    /**
     * Adds an exact term match. For example, nested type LIST with field "items.sku" and value
     * "A1" gives a nested query on path "items" that wraps term items.sku = A1, scored with
     * ScoreMode.Avg.
     */
    @Override
    public void buildQueryForSingleAccurate(BoolQueryBuilder boolQueryBuilder, String fieldName, String fieldValue, NosqlConnetType connetType,
                                            NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = "";
            // A field name without a dot is used whole as the nested path, so "tags" gives the
            // path "tags".
            if (fieldName.contains(".")) {
                nestedPath = fieldName.substring(0, fieldName.indexOf("."));
            } else {
                nestedPath = fieldName;
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath,
                    QueryBuilders.termQuery(fieldName, fieldValue), ScoreMode.Avg);
            // In Elasticsearch, should clauses are optional when the same bool also holds must or
            // filter clauses, unless minimum_should_match is set, so an OR clause may only raise
            // the score.
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(QueryBuilders.termQuery(fieldName, fieldValue));
            } else {
                boolQueryBuilder.should(QueryBuilders.termQuery(fieldName, fieldValue));
            }
        }
    }

    /**
     * Matches values that contain the input: "abc" becomes the pattern "*abc*". Any * or ? already
     * in the value also act as wildcards, and the leading * makes Elasticsearch scan terms rather
     * than use a prefix.
     */
    @Override
    public void buildQueryForSingleWildcard(BoolQueryBuilder boolQueryBuilder, String fieldName, String fieldValue,
                                            NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = "";
            if (fieldName.contains(".")) {
                nestedPath = fieldName.substring(0, fieldName.indexOf("."));
            } else {
                nestedPath = fieldName;
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath,
                    QueryBuilders.wildcardQuery(fieldName, "*" + fieldValue + "*"), ScoreMode.Avg);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(QueryBuilders.wildcardQuery(fieldName, "*" + fieldValue + "*"));
            } else {
                boolQueryBuilder.should(QueryBuilders.wildcardQuery(fieldName, "*" + fieldValue + "*"));
            }
        }
    }

    /**
     * A single terms query matches a document whose field equals any one of the listed values, so
     * the list means "any of" within the one clause.
     */
    @Override
    public void buildQueryForListAccurate(BoolQueryBuilder boolQueryBuilder, String fieldName, List<String> fieldValueList,
                                          NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = "";
            if (fieldName.contains(".")) {
                nestedPath = fieldName.substring(0, fieldName.indexOf("."));
            } else {
                nestedPath = fieldName;
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath,
                    QueryBuilders.termsQuery(fieldName, fieldValueList), ScoreMode.Avg);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(QueryBuilders.termsQuery(fieldName, fieldValueList));
            } else {
                boolQueryBuilder.should(QueryBuilders.termsQuery(fieldName, fieldValueList));
            }
        }
    }

    /**
     * Wildcard has no multi-value form here, so each value becomes its own contains-pattern.
     */
    @Override
    public void buildQueryForListWildcard(BoolQueryBuilder boolQueryBuilder, String fieldName, List<String> fieldValueList,
                                          NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = "";
            if (fieldName.contains(".")) {
                nestedPath = fieldName.substring(0, fieldName.indexOf("."));
            } else {
                nestedPath = fieldName;
            }

            // A bool that holds only should clauses needs at least one of them to match. For
            // example, ["ab","cd"] gives *ab* OR *cd* inside the nested query.
            BoolQueryBuilder nestedBoolQuery = new BoolQueryBuilder();
            for (String value : fieldValueList) {
                nestedBoolQuery.should(QueryBuilders.wildcardQuery(fieldName, "*" + value + "*"));
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath, nestedBoolQuery, ScoreMode.Avg);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            // Same any-of grouping without nesting. The whole group is then added to the outer
            // builder as a single must or should clause.
            BoolQueryBuilder innerBoolQuery = new BoolQueryBuilder();
            for (String fieldValue : fieldValueList) {
                innerBoolQuery.should(QueryBuilders.wildcardQuery(fieldName, "*" + fieldValue + "*"));
            }
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(innerBoolQuery);
            } else {
                boolQueryBuilder.should(innerBoolQuery);
            }
        }
    }

    /**
     * Both bounds are inclusive, and only the non-blank ones are set. For example, start "10" and
     * end "20" give gte 10 and lte 20, while start "10" alone gives an open-ended range.
     * Elasticsearch parses the strings according to the field's mapping.
     */
    @Override
    public void buildQueryForRange(BoolQueryBuilder boolQueryBuilder, String fieldName, String createFieldValue,
                                   String endFieldValue, NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = fieldName;
            int dotIndex = fieldName.indexOf(".");
            // Because of dotIndex > 0, a name that starts with a dot, such as ".x", keeps the
            // whole name as its path.
            if (dotIndex > 0) {
                nestedPath = fieldName.substring(0, dotIndex);
            }

            RangeQueryBuilder rangeQuery = QueryBuilders.rangeQuery(fieldName);
            if (StringUtils.isNotBlank(createFieldValue)) {
                rangeQuery.gte(createFieldValue);
            }
            if (StringUtils.isNotBlank(endFieldValue)) {
                rangeQuery.lte(endFieldValue);
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath, rangeQuery, ScoreMode.Avg);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(fieldName);
            if (StringUtils.isNotBlank(createFieldValue)) { // 大于等于开始时间
                rangeQueryBuilder.gte(createFieldValue);
            }
            if (StringUtils.isNotBlank(endFieldValue)) { // 小于等于结束时间
                rangeQueryBuilder.lte(endFieldValue);
            }

            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(rangeQueryBuilder);
            } else {
                boolQueryBuilder.should(rangeQueryBuilder);
            }
        }
    }

    /**
     * Dates are sent as epoch milliseconds through getTime(). For example, a start date at
     * 1970-01-01T00:00:01Z becomes gte 1000. A null date leaves that side of the range open.
     */
    @Override
    public void buildQueryForRangeDate(BoolQueryBuilder boolQueryBuilder, String fieldName, Date createFieldDate,
                                       Date endFieldDate, NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = fieldName;
            int dotIndex = fieldName.indexOf(".");
            if (dotIndex > 0) {
                nestedPath = fieldName.substring(0, dotIndex);
            }

            RangeQueryBuilder rangeQuery = QueryBuilders.rangeQuery(fieldName);
            if (createFieldDate != null) {
                rangeQuery.gte(createFieldDate.getTime()); // 大于等于开始时间
            }
            if (endFieldDate != null) {
                rangeQuery.lte(endFieldDate.getTime()); // 小于等于结束时间
            }
            NestedQueryBuilder nestedQuery = QueryBuilders.nestedQuery(nestedPath, rangeQuery, ScoreMode.Avg);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(nestedQuery);
            } else {
                boolQueryBuilder.should(nestedQuery);
            }
        } else {
            RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(fieldName);

            if (createFieldDate != null) { // 大于等于开始时间
                rangeQueryBuilder.gte(createFieldDate.getTime());
            }
            if (endFieldDate != null) { // 小于等于结束时间
                rangeQueryBuilder.lte(endFieldDate.getTime());
            }

            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(rangeQueryBuilder);
            } else {
                boolQueryBuilder.should(rangeQueryBuilder);
            }
        }
    }

    /**
     * Matches documents where the field is missing or has no indexed value, because mustNot wraps
     * an exists query. ScoreMode.None keeps nested scores out of the parent score.
     */
    @Override
    public void buildQueryForNull(BoolQueryBuilder boolQueryBuilder, String fieldName,
                                  NosqlConnetType connetType, NosqlNestedType nestedType) {
        // A nested query matches the parent when at least one nested object matches. So this
        // selects documents that have some nested object lacking the field. Documents with no
        // nested objects at all have nothing to match and are not selected.
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = fieldName;
            int dotIndex = fieldName.indexOf(".");
            if (dotIndex > 0) {
                nestedPath = fieldName.substring(0, dotIndex);
            }
            QueryBuilder isEmptyQuery = QueryBuilders.nestedQuery(nestedPath,
                    QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(fieldName)), ScoreMode.None);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(isEmptyQuery);
            } else {
                boolQueryBuilder.should(isEmptyQuery);
            }
        } else {
            // Wrapped in its own bool so that the negation stays inside this one clause. Adding it
            // under should then still means "field absent", not a mustNot on the outer builder.
            QueryBuilder isEmptyQuery = QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(fieldName));
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(isEmptyQuery);
            } else {
                boolQueryBuilder.should(isEmptyQuery);
            }
        }
    }

    /**
     * Matches documents where the field has at least one indexed value. In the LIST case, at least
     * one nested object under the path must have the field.
     */
    @Override
    public void buildQueryForNotNull(BoolQueryBuilder boolQueryBuilder, String fieldName,
                                     NosqlConnetType connetType, NosqlNestedType nestedType) {
        if (NosqlNestedType.LIST.equals(nestedType)) {
            String nestedPath = fieldName;
            int dotIndex = fieldName.indexOf(".");
            if (dotIndex > 0) {
                nestedPath = fieldName.substring(0, dotIndex);
            }
            // ScoreMode.None because this is a presence check. No score from the nested objects is
            // passed up to the parent.
            QueryBuilder isNotEmptyQuery = QueryBuilders.nestedQuery(nestedPath, QueryBuilders.existsQuery(fieldName), ScoreMode.None);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(isNotEmptyQuery);
            } else {
                boolQueryBuilder.should(isNotEmptyQuery);
            }
        } else {
            QueryBuilder isNotEmptyQuery = QueryBuilders.existsQuery(fieldName);
            if (NosqlConnetType.AND.equals(connetType)) {
                boolQueryBuilder.must(isNotEmptyQuery);
            } else {
                boolQueryBuilder.should(isNotEmptyQuery);
            }
        }
    }
}
