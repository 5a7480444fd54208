/*
 * Spring-registered bean implementing DemoPluginService, which declares no methods yet.
 */
package com.quanovio.plugin.service.demo;

import org.springframework.stereotype.Service;

@Service
public class DemoPluginServiceImpl implements DemoPluginService {
    //模板
    // 自行扩展
}
