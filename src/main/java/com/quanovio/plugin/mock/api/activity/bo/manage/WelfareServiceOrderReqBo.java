/*
 * Extends WelfareBaseReqBo with a service id and an order id; callSuper makes equality compare the
 * inherited fields too.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WelfareServiceOrderReqBo extends WelfareBaseReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serviceId;

    private String orderId;
}
