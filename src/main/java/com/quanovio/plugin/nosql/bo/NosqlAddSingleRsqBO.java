/*
 * Response for addSingle; holds only the inherited status fields.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;

/**
 * <p> 添加单个 Rsq BO
 *
 */
@Data
public class NosqlAddSingleRsqBO extends NosqlBaseBO {

    private static final long serialVersionUID = -5551859727327295153L;

}
