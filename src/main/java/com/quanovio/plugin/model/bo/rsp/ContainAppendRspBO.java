/*
 * A string value and label, made by builder or constructor; the all-args order is value, then
 * label.
 */
package com.quanovio.plugin.model.bo.rsp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 选项：值与名称
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ContainAppendRspBO {

    private String value;

    private String label;
}
