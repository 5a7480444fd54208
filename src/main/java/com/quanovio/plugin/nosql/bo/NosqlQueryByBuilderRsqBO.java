package com.quanovio.plugin.nosql.bo;

import lombok.Data;

/**
 * Query result: the documents as a JSON array, the pages (total), the number of hits (recordsTotal), the page asked for and the query sent.
 */
@Data
public class NosqlQueryByBuilderRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 1L;

    private String jsonSource;

    private String documentStr;

    private Integer total;

    private Integer recordsTotal;

    private Integer pageNo;

    private Integer pageSize;
}
