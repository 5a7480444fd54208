/*
 * Stored category row. parentCatalogId links each row to its parent, and both ids are Long.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class ProductCategoryPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long catalogId;

    private Long parentCatalogId;

    private String name;
}
