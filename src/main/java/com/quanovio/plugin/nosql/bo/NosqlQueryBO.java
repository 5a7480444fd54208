/*
 * Holds one field condition for a NoSQL query. Each condition is a field name plus one of four
 * things: a single value, a value list, a string or date range, or a null/not-null test, with
 * queryType recording which. The constructor overloads translate the caller's NosqlQueryValueType
 * or NosqlNullType into NosqlQueryType, and the range forms set RANGE directly. connetType says
 * how this condition joins the next one and defaults to AND. nestedType defaults to BO. Groups of
 * these conditions are collected in NosqlQueryGroupBO.nosqlQueryList.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlNestedType;
import com.quanovio.plugin.nosql.constant.NosqlNullType;
import com.quanovio.plugin.nosql.constant.NosqlQueryType;
import com.quanovio.plugin.nosql.constant.NosqlQueryValueType;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString. Because constructors are declared
 * explicitly, no no-arg constructor is generated.
 */
@Data
public class NosqlQueryBO implements Serializable {

    private static final long serialVersionUID = -8061403567623982320L;

    public NosqlQueryBO(String fieldName,String fieldValue, NosqlQueryValueType queryType){
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        // Only ACCURATE and WILD_CARD are translated; any other value, or null, leaves queryType
        // null. Calling equals on the constant means a null argument does not throw. The field
        // initializers for connetType and nestedType run before this body, so this form keeps AND
        // and BO.
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
    }

    /**
     * Same as the three-argument form but replaces the AND default with the given join type,
     * including with null if null is passed.
     */
    public NosqlQueryBO(String fieldName,String fieldValue, NosqlQueryValueType queryType,NosqlConnetType connetType){
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
        this.connetType = connetType;
    }

    /**
     * Also overrides the BO nested default; the single-value forms leave fieldValueList null.
     */
    public NosqlQueryBO(String fieldName,String fieldValue, NosqlQueryValueType queryType,NosqlConnetType connetType,NosqlNestedType nestedType){
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
        this.connetType = connetType;
        this.nestedType = nestedType;
    }

    /**
     * Multi-value form: fieldValue stays null and the list reference is stored as given, so later
     * changes to the caller's list show up here.
     */
    public NosqlQueryBO(String fieldName,List<String> fieldValueList,NosqlQueryValueType queryType){
        this.fieldName = fieldName;
        this.fieldValueList = fieldValueList;
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
    }

    public NosqlQueryBO(String fieldName,List<String> fieldValueList,NosqlQueryValueType queryType,NosqlConnetType connetType){
        this.fieldName = fieldName;
        this.fieldValueList = fieldValueList;
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
        this.connetType = connetType;
    }

    public NosqlQueryBO(String fieldName,List<String> fieldValueList,NosqlQueryValueType queryType,NosqlConnetType connetType,NosqlNestedType nestedType){
        this.fieldName = fieldName;
        this.fieldValueList = fieldValueList;
        if(NosqlQueryValueType.ACCURATE.equals(queryType)){
            this.queryType = NosqlQueryType.ACCURATE;
        }else if(NosqlQueryValueType.WILD_CARD.equals(queryType)){
            this.queryType = NosqlQueryType.WILD_CARD;
        }
        this.connetType = connetType;
        this.nestedType = nestedType;
    }

    /**
     * String-range form: queryType is always RANGE whatever the bounds are, and both date bounds
     * stay null. No range constructor accepts a nestedType, so range conditions keep BO unless a
     * setter changes it.
     */
    public NosqlQueryBO(String fieldName,String createFieldValue,String endFieldValue){
        this.fieldName = fieldName;
        this.createFieldValue = createFieldValue;
        this.endFieldValue = endFieldValue;
        this.queryType = NosqlQueryType.RANGE;
    }

    public NosqlQueryBO(String fieldName,String createFieldValue,String endFieldValue,NosqlConnetType connetType){
        this.fieldName = fieldName;
        this.createFieldValue = createFieldValue;
        this.endFieldValue = endFieldValue;
        this.queryType = NosqlQueryType.RANGE;
        this.connetType = connetType;
    }

    /**
     * Date-range form: mirrors the string-range form but fills the Date bounds, leaving
     * createFieldValue and endFieldValue null.
     */
    public NosqlQueryBO(String fieldName,Date createFieldDate,Date endFieldDate){
        this.fieldName = fieldName;
        this.createFieldDate = createFieldDate;
        this.endFieldDate = endFieldDate;
        this.queryType = NosqlQueryType.RANGE;
    }

    public NosqlQueryBO(String fieldName,Date createFieldDate,Date endFieldDate,NosqlConnetType connetType){
        this.fieldName = fieldName;
        this.createFieldDate = createFieldDate;
        this.endFieldDate = endFieldDate;
        this.queryType = NosqlQueryType.RANGE;
        this.connetType = connetType;
    }

    /**
     * Null-test form: NULL and NOT_NULL map to the matching query types, and any other value, or
     * null, leaves queryType null. No value field is set.
     */
    public NosqlQueryBO(String fieldName, NosqlNullType nullType){
        this.fieldName = fieldName;
        if(NosqlNullType.NULL.equals(nullType)){
            this.queryType = NosqlQueryType.NULL;
        }else if(NosqlNullType.NOT_NULL.equals(nullType)){
            this.queryType = NosqlQueryType.NOT_NULL;
        }
    }

    public NosqlQueryBO(String fieldName,NosqlNullType nullType, NosqlConnetType connetType){
        this.fieldName = fieldName;
        if(NosqlNullType.NULL.equals(nullType)){
            this.queryType = NosqlQueryType.NULL;
        }else if(NosqlNullType.NOT_NULL.equals(nullType)){
            this.queryType = NosqlQueryType.NOT_NULL;
        }
        this.connetType = connetType;
    }

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段值
     */
    private String fieldValue;

    /**
     * 字段值列表
     */
    private List<String> fieldValueList;

    /**
     * 查询类型
     */
    private NosqlQueryType queryType;

    /**
     * 我与下一个查询类型，与、或
     */
    private NosqlConnetType connetType = NosqlConnetType.AND;

    /**
     * 嵌套类型
     */
    private NosqlNestedType nestedType = NosqlNestedType.BO;

    /**
     * Lower bound for the string RANGE form, paired with endFieldValue.
     */
    private String createFieldValue;

    private String endFieldValue;

    /**
     * Lower bound for the Date RANGE form. The constructors fill either the string bounds or the
     * date bounds, never both, though setters can fill both.
     */
    private Date createFieldDate;

    private Date endFieldDate;
}
