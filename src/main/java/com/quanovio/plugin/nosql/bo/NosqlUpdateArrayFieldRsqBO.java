/*
 * Result type that adds no fields of its own to NosqlBaseBO.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class NosqlUpdateArrayFieldRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 3737839910070942189L;
}
