package com.quanovio.plugin.base.annotation;

/**
 * @Description: 接口输出文档标记
 */
public @interface MarkdownDoc {
}
