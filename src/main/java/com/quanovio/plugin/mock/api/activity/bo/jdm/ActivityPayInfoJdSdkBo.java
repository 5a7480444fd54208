/*
 * Serializable holder pairing an Integer payment type code with a total score amount kept as an
 * exact BigDecimal.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class ActivityPayInfoJdSdkBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer payType;

    private BigDecimal totalScores;
}
