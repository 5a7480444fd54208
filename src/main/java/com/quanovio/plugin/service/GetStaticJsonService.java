/*
 * Reads the classpath file static/data/RoutePlugin.json and returns its full text decoded as
 * UTF-8. A read failure is rethrown as ZTBusinessException carrying the I/O message.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * 路由插件扩展信息模板：插件管理页面添加路由插件时的表单（JSON）
 */
@Service
public class GetStaticJsonService {

    @Value("classpath:static/data/RoutePlugin.json")
    private Resource extInfo;

    public String getExtInfo() {
        // The stream is reopened on every call and closed by try-with-resources, so nothing is
        // cached between calls.
        try (InputStream in = extInfo.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ZTBusinessException(e.getMessage());
        }
    }
}
