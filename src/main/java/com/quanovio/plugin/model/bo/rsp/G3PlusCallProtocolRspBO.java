/*
 * A label and an Integer value; the all-args constructor takes the label first, then the value.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 调用协议选项
 */
@Data
@AllArgsConstructor
public class G3PlusCallProtocolRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;

    private Integer value;
}
