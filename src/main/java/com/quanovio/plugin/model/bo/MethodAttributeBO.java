/*
 * Plain holder for three string values; Lombok generates accessors, equality, toString and both
 * constructors.
 */
package com.quanovio.plugin.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public
class MethodAttributeBO {

    private String inPath;
    private String type;
    private String returnPath;
}
