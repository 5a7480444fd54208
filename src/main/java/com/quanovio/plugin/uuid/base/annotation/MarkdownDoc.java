package com.quanovio.plugin.uuid.base.annotation;

/**
 * 生成markdown接口文档的注解
 *
 */
public @interface MarkdownDoc {
}
