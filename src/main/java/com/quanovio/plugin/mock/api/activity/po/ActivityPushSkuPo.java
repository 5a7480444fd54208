/*
 * Serializable sku push record: id, sku, an Integer state and a failure reason string.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class ActivityPushSkuPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String sku;

    private Integer state;

    private String failReason;
}
