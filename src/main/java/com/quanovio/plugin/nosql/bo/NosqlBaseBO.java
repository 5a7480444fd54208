/*
 * Base of each response BO here; a new instance reports success until respCode and respDesc are
 * overwritten.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>基础 BO
 *
 */
@Data
public class NosqlBaseBO implements Serializable {

    private static final long serialVersionUID = 4794386173542207803L;

    private String respCode = "0000";

    private String respDesc = "成功";

}
