package com.zenronix.opermanage.entity.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 码表 code_list: the codes of a type.
 */
@Data
public class CodeListBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeCode;
    private String codeId;
    private String codeName;
    private Integer sort;
}
