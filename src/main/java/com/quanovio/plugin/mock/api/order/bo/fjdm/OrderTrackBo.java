/*
 * Serializable track entry tied to an order and a package: content, operator, carrier and a Date
 * message time.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class OrderTrackBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String packageId;

    private String content;

    private String operator;

    private String carrier;

    private Date msgTime;
}
