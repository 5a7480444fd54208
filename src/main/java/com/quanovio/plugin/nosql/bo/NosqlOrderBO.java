/*
 * Pairs a sort field name with an ascending or descending order; Lombok @Data generates getters,
 * setters, equals and hashCode.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.constant.NosqlSortOrder;
import lombok.Data;

import java.io.Serializable;

/**
 * A sort field and its order.
 */
@Data
public class NosqlOrderBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private NosqlSortOrder sortOrder;
}
