/*
 * Serializable track entry for an order: id, order id, message content, its Date timestamp and the
 * operator.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class ActivityOrderTrackPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String content;

    private Date msgTime;

    private String operator;
}
