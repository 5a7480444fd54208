/*
 * Serializable track entry of a service; unlike ActivityOrderTrackPo, its createDate is a String,
 * not a Date.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class ActivityServiceTrackPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String serviceId;

    private String context;

    private String createDate;

    private String createName;
}
