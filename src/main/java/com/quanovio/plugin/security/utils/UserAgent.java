/*
 * Holds the platform and browser names read from a request.
 */
package com.quanovio.plugin.security.utils;

import lombok.Data;

/**
 * 客户端的操作系统与浏览器
 */
@Data
public class UserAgent {
    private String platformType;
    private String browserType;
}
