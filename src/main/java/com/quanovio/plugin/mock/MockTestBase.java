package com.quanovio.plugin.mock;

import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractJUnit4SpringContextTests;

/**
 * 通过当前配置引入插件所有的配置
 */
@ContextConfiguration(locations = "classpath:spring/spring-mock-test.xml")
@Configuration
public class MockTestBase extends AbstractJUnit4SpringContextTests {

}
