/*
 * At startup, builds a per-instance name from a fixed prefix, the application name and a generated
 * batch id, formats it with FormatNaming, and exposes it through name().
 */
package com.quanovio.plugin.spool.config;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.utils.FormatNaming;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 消息池配置 - 涉及库表名 前缀标志
 **/

@Configuration
public class SpoolConfig {

    // 0. 配置参数
    @Value("${spring.application.name:}")
    private String  appName;

    public final static String  BASE_NAME  = "DYC_SPOOL_";
    /**
     * Stays null until initDycSpoolConfig runs after injection; callers read it only through
     * name().
     */
    private String              name ;

    @Autowired
    private IdGenerator         idGenerator;

    // 初始化
    @PostConstruct
     void initDycSpoolConfig(){
        // 规则-常量-服务名-唯一ID
        String name = BASE_NAME + appName + idGenerator.batchId();

        // 格式化
        this.name = FormatNaming.get(name);
    }



    public String name(){ return name; }
}
