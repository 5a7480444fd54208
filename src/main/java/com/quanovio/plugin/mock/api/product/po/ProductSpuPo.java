/*
 * Serializable data holder for one product's descriptive fields, such as identifiers, brand, name,
 * category, tax and shipping settings, with accessors, equality and toString generated by Lombok's
 * @Data.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductSpuPo implements Serializable {

    /**
     * A fixed version id lets serialized copies be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String spuId;

    private String imagePath;

    private String brandName;

    private String brandPic;

    private String name;

    private String productArea;

    private String categoryId;

    private Integer isReturn;

    private String introduction;

    private String wareQD;

    private String wareNum;

    private String group;

    private Integer tax;

    private String taxCode;

    private Integer isFactoryShip;

}
