/*
 * Declares the steps for adding one condition to an Elasticsearch bool query: buildQuery takes a
 * whole NosqlQueryBO, and each other method adds one kind of clause, either an exact or wildcard
 * match on one value or a list, a string or date range, or a null or not-null check. Every clause
 * method also takes a connect type (AND, OR or NOT), saying how the clause joins the others, and a
 * nested type (LIST or BO), saying where the field lies.
 */
package com.quanovio.plugin.nosql.es.strategy;

import com.quanovio.plugin.nosql.bo.NosqlQueryBO;
import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlNestedType;

import java.util.Date;
import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;

/**
 * Turns one NoSQL condition into a clause of an Elasticsearch bool query.
 */
public interface EsQueryBoolQueryTypeStrategy {

    void buildQuery(NosqlQueryBO nosqlQueryBO, BoolQueryBuilder boolQueryBuilder);

    void buildQueryForSingleAccurate(BoolQueryBuilder boolQueryBuilder, String fieldName, String fieldValue,
                                     NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForSingleWildcard(BoolQueryBuilder boolQueryBuilder, String fieldName, String fieldValue,
                                     NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForListAccurate(BoolQueryBuilder boolQueryBuilder, String fieldName, List<String> fieldValueList,
                                   NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForListWildcard(BoolQueryBuilder boolQueryBuilder, String fieldName, List<String> fieldValueList,
                                   NosqlConnetType connetType, NosqlNestedType nestedType);

    /**
     * Both bounds arrive as strings here, while buildQueryForRangeDate takes them as Date values.
     */
    void buildQueryForRange(BoolQueryBuilder boolQueryBuilder, String fieldName, String createFieldValue,
                            String endFieldValue, NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForRangeDate(BoolQueryBuilder boolQueryBuilder, String fieldName, Date createFieldDate,
                                Date endFieldDate, NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForNull(BoolQueryBuilder boolQueryBuilder, String fieldName,
                           NosqlConnetType connetType, NosqlNestedType nestedType);

    void buildQueryForNotNull(BoolQueryBuilder boolQueryBuilder, String fieldName,
                              NosqlConnetType connetType, NosqlNestedType nestedType);
}
