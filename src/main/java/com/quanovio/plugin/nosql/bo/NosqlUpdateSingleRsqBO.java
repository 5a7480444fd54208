/*
 * Result type for a single update that adds nothing to NosqlBaseBO.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class NosqlUpdateSingleRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 9066166089133182805L;
}
