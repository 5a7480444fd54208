/*
 * Response that carries string-keyed map data along with the inherited code and message.
 */
package com.quanovio.plugin.base.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * @Description: Map 数据响应
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RspMapInfoBO extends RspBaseBO {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> data;
}
