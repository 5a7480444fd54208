/*
 * Binds properties under the plugin.jwt prefix into a Spring bean; each field initializer is the
 * default used when that property is not set.
 */
package com.quanovio.plugin.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "plugin.jwt")
@Data
public class JwtConfig {

    /**
     * 是否校验时间戳
     */
    private Boolean timestampEffect = true;

    /**
     * 校验时间戳有效时间
     */
    private Long validTime = 5000L;

}
