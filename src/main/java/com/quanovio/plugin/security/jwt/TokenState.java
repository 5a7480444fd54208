/*
 * Lists the states a token can be in; getTokenState maps an exact constant name to its state and
 * any other text, null included, to INVALID.
 */
package com.quanovio.plugin.security.jwt;

/**
 * 令牌状态
 */
public enum TokenState {
    /** 有效 */
    VALID,
    /** 过期 */
    EXPIRED,
    /** 被篡改 */
    MODIFIED,
    /** 无效 */
    INVALID;

    public static TokenState getTokenState(String state) {
        for (TokenState tokenState : values()) {
            if (tokenState.name().equals(state)) {
                return tokenState;
            }
        }
        return INVALID;
    }
}
