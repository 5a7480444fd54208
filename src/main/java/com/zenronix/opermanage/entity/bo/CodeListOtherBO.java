package com.zenronix.opermanage.entity.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 其他配置表 code_list_other: the codes of a named config table (such as tsm_company); tableArgs is the parent code.
 */
@Data
public class CodeListOtherBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String tableArgs;
    private String codeId;
    private String codeName;
}
