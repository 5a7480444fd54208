/*
 * Product constants that cannot be instantiated. The nested StockStateEnum maps a numeric stock
 * state to its Chinese label.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 商品常量
 */
public class ProductCommonConstant {

    private ProductCommonConstant() {
    }

    /** 库存状态 */
    public enum StockStateEnum {

        STOCK_STATE_33(33, "有货"),
        STOCK_STATE_34(34, "无货"),
        STOCK_STATE_36(36, "预定"),
        STOCK_STATE_39(39, "在途"),
        STOCK_STATE_40(40, "可配货");

        private final Integer state;

        private final String message;

        StockStateEnum(Integer state, String message) {
            this.state = state;
            this.message = message;
        }

        public Integer getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Scans the constants in declaration order and compares with Integer.equals. So 36 gives
         * 预定, while null or an unlisted state such as 35 gives null.
         */
        public static String getMessageByState(Integer state) {
            for (StockStateEnum value : values()) {
                if (value.state.equals(state)) {
                    return value.message;
                }
            }
            return null;
        }
    }
}
