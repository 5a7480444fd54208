/*
 * A label and a string value; the all-args constructor takes the label first, then the value.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 拼装内容选项: label and code
 */
@Data
@AllArgsConstructor
public class AppendRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;

    private String value;
}
