package com.quanovio.plugin.nosql.bo;

import lombok.Data;

/**
 * <p> nosql 批量添加 Rsq BO
 *
 */
@Data
public class NosqlAddBatchRsqBO extends NosqlBaseBO {

    /**
     * A fixed value keeps serialized instances readable; changing it breaks deserialization of
     * stored data.
     */
    private static final long serialVersionUID = 3239050333290096376L;
}
