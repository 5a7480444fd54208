/*
 * Holds serializable paging input. A new instance starts at page 1 with 10 rows per page.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.Data;

import java.io.Serializable;

/**
 * 分页入参
 */
@Data
public class SpoolReqPage implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
