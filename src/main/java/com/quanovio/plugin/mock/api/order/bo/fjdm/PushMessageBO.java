/*
 * Push message holder: an Integer type, hsn, pOrder, a String orderType and a Date.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.util.Date;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class PushMessageBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private String hsn;

    /**
     * JsonProperty keeps the JSON name pOrder instead of the porder that Jackson would derive from
     * getPOrder.
     */
    @JsonProperty("pOrder")
    private String pOrder;

    private String orderType;

    private Date time;
}
