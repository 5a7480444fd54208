/*
 * Category tree node whose children are nodes of this same type. Its ids are Strings, while
 * ProductCategoryPo stores them as Long.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class QryProductCategoryRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String catalogId;

    private String parentCatalogId;

    private String name;

    private List<QryProductCategoryRspBo> children;
}
