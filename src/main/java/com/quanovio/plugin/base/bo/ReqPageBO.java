/*
 * Serializable base type for paged requests, with no fields of its own.
 */
package com.quanovio.plugin.base.bo;

import java.io.Serializable;

/**
 * @Description: 分页请求基类
 */
public class ReqPageBO implements Serializable {

    private static final long serialVersionUID = 1L;
}
