/*
 * Result type for the builder-based batch update; it adds no fields beyond NosqlBaseBO.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class NosqlUpdateBatchByBuilderRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 4365526689213680556L;
}
