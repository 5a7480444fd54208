package com.zenronix.opermanage.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 分页结果: one page of rows and the row count of all pages.
 */
@Data
public class RspPage<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNo;
    private int pageSize;
    private long total;
    private List<T> rows;
}
