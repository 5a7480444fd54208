/*
 * Response for deleteSingle; holds only the inherited status fields.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;

/**
 * 删除单个的 Rsq BO
 *
 */
@Data
public class NosqlDeleteSingleRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = 8986804666383941310L;

}
