/*
 * Serializable row of the kuanghao_test table: text id, name and content plus a creation date,
 * with Lombok accessors.
 */
package com.zenronix.opermanage.entity.bo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 测试表 kuanghao_test
 */
@Data
public class KuanghaoTestBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String content;
    private Date createDate;
}
