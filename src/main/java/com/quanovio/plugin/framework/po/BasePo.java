/*
 * Abstract serializable base that DAO and service generics require models to extend.
 */
package com.quanovio.plugin.framework.po;

import java.io.Serializable;

import lombok.Data;

@Data
public abstract class BasePo implements Serializable{
    private static final long serialVersionUID = 1L;
}
