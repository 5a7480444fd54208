/*
 * Shared paging base for query requests: page number defaults to 1 and page size to 20 until set.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import lombok.Data;

import java.io.Serializable;

@Data
public class WelfareBaseReqBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 页码
     */
    private int pageNo = 1;
    /**
     * 每页数量（默认20）
     */
    private int pageSize = 20;

    /**
     * 活动编码
     */
    private String activityCode;
}
