/*
 * Stored push-message row with chained setters. Its pushResult is a String, whereas
 * PushMessagerRspBO carries the result as a map.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private Integer type;

    private String hsn;

    private Integer state;

    private String typeDescription;

    private Date time;

    private String pushResult;
}
