/*
 * Serializable response holder: a Date, an order id, a type string, a primitive boolean status
 * that defaults to false, and a result string.
 */
package com.quanovio.plugin.mock.api.order.bo;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class DlokOrRefuseOrderRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date time;

    private String orderId;

    private String type;

    private boolean status;

    private String result;
}
