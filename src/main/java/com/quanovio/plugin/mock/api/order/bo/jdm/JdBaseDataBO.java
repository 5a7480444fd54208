/*
 * Holds a single amount, occQuota, as an exact BigDecimal rather than a floating-point number.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class JdBaseDataBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal occQuota;
}
