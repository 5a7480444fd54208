/*
 * Paged order-list query. pageNo and pageSize are primitive ints that read 0 when unset, while
 * every filter field stays null until set.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class JdJlOrderListReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNo;

    private int pageSize;

    private String timeType;

    private String startTime;

    private String endTime;

    private String jdOrderId;

    private Integer jdOrderState;
}
