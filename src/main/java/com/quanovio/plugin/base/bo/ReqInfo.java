/*
 * Serializable request-info type that has no fields of its own.
 */
package com.quanovio.plugin.base.bo;

import java.io.Serializable;

/**
 * @Description: 请求信息
 */
public class ReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
