/*
 * Serializable record of one image or video for a SKU, marked primary or not and ordered for
 * display.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductImagePo implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long skuId;
    /**图片路径*/
    private String imgpath;
    /**视频路径*/
    private String videoPath;
    /**是否主图  0代表否，1代表是*/
    private Integer isPrimary;
    /**排序序列*/
    private Integer orderSort;
}
