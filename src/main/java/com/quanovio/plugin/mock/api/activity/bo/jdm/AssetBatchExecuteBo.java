/*
 * Serializable request holder naming a person and a project, an Integer type code, and an asset
 * amount held as an exact BigDecimal.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class AssetBatchExecuteBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String personId;

    private String projectId;

    private Integer type;

    private BigDecimal assets;
}
