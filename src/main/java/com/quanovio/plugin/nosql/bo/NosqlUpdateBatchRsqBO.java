/*
 * Result type for a batch update that adds no fields to NosqlBaseBO.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.ToString;

/**
 * 批量更新的返回值
 **/

@Data
@ToString
public class NosqlUpdateBatchRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 3239050333290096376L;
}
