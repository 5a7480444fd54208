package com.quanovio.plugin.service.demo;

/**
 * No methods are declared yet, so the implementation holds nothing.
 */
public interface DemoPluginService {
    //模板接口
    // 自行扩展
}
