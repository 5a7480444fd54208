package com.quanovio.plugin.security.aspect.enums;

/**
 * 操作人类别
 *
 */
public enum OperatorType
{
    /**
     * 其它
     */
    OTHER,

    /**
     * 集团用户
     */
    GROUP,

    /**
     * 手厅用户
     */
    SY
}
