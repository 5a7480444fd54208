/*
 * Paged response holding one page of rows together with the page size, page number, total row
 * count and the page count derived from them.
 */
package com.quanovio.plugin.base.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @Description: 分页响应, total is the page count and recordsTotal the row count
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RspPage<T> extends RspBaseBO {

    private static final long serialVersionUID = 1L;

    private int pageSize;

    private int pageNo;

    private List<T> rows;

    private int total;

    private long recordsTotal;

    public RspPage(int pageSize, int pageNo, List<T> rows, long recordsTotal) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.rows = rows;
        this.recordsTotal = recordsTotal;
        // The page count is recordsTotal divided by pageSize, rounded up: 25 rows at 10 per page
        // gives (25+9)/10 = 3. A pageSize of 0 or less gives 0.
        this.total = pageSize > 0 ? (int) ((recordsTotal + pageSize - 1) / pageSize) : 0;
    }
}
