/*
 * Response for deleteBatchByBuilder; holds just the inherited respCode and respDesc.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;

/**
 * 根据查询条件删除的 Rsq BO
 *
 */
@Data
public class NosqlDeleteByBuilderRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 4365526689213680556L;

}
