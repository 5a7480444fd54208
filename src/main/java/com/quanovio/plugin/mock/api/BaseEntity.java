package com.quanovio.plugin.mock.api;

import lombok.Data;

import java.io.Serializable;

/**
 * 请求基类: the supplier code (hsn) and paging
 */
@Data
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hsn;

    private int pageNo;

    private int pageSize;
}
