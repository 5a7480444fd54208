/*
 * Option lists for selection controls, where each entry pairs a label with a value. OptionRspBo
 * uses Integer values. OptionAreaRspBo uses String values and nests children of its own type, so
 * cityList forms a tree of any depth.
 */
package com.quanovio.plugin.mock.api.product.bo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 商品限制的可选项
 */
@Data
public class ProductLimitEnumBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<OptionRspBo> afterType;

    private List<OptionRspBo> afterTake;

    private List<OptionRspBo> isTrue;

    private List<OptionRspBo> stockState;

    private List<OptionAreaRspBo> cityList;

    @Data
    public static class OptionRspBo implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer value;

        private String label;
    }

    @Data
    public static class OptionAreaRspBo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String label;

        private String value;

        /**
         * Recursive field: each child is another OptionAreaRspBo with its own children.
         */
        private List<OptionAreaRspBo> children;
    }
}
