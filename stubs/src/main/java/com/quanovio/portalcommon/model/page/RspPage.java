package com.quanovio.portalcommon.model.page;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the portal library's page of rows.
 */
@Data
@NoArgsConstructor
public class RspPage<T> {

    private Integer pageSize;

    private Integer pageNo;

    private List<T> rows;

    private Long total;

    public RspPage(Integer pageSize, Integer pageNo, List<T> rows, Long total) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.rows = rows;
        this.total = total;
    }
}
