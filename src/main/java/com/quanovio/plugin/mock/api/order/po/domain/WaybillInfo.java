/*
 * Declares no fields, so only serialVersionUID and the Lombok methods exist.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import lombok.Data;

@Data
public class WaybillInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
