/*
 * Holds one button permission; equality and hashing use only key, so a set keeps one entry per key
 * whatever the title.
 */
package com.quanovio.plugin.security.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按钮权限, one per key.
 */
@Data
@EqualsAndHashCode(of = "key")
public class AuthorityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String title;
}
