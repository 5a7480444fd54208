/*
 * Paged query holder: page number and size as nullable Integers, an external activity id, and
 * optional lists of order ids and user ids.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class BbcGetActivityOrderPageJdSdkReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNo;

    private Integer pageSize;

    private String extActivityId;

    private List<String> orderIds;

    private List<String> userIds;
}
