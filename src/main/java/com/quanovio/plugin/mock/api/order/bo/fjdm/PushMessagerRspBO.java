/*
 * Response form of a push-message record whose result is a map of named values. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import lombok.Data;

@Data
public class PushMessagerRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private Integer type;

    private String hsn;

    private Integer state;

    private String typeDescription;

    private Date time;

    private Map<String, Object> result;
}
