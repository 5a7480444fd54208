package com.quanovio.plugin;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;

/**
 * Joins the beans that sit outside com.quanovio.plugin (the platform libraries under com.quanovio,
 * the operation-management classes under com.zenronix) and the MyBatis mapper interfaces.
 */
@Configuration
@ComponentScan(basePackages = {"com.quanovio", "com.zenronix"}, excludeFilters = {
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class)})
@MapperScan(basePackages = {"com.quanovio.plugin.mapper", "com.quanovio.plugin.spool.mvc.mapper", "com.quanovio.plugin.mock.dao", "com.zenronix.opermanage.dao"})
public class PlatformScanConfig {
}
