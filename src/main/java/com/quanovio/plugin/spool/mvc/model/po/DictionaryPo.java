/*
 * Holds one row of the dictionary table: a type, a key, its value and a status.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import lombok.Data;

/**
 * 字典表
 */
@Data
public class DictionaryPo {
    private String dictionaryType;
    private String key;
    private String value;
    private Integer status;
}
