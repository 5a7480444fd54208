/*
 * Configuration class that exists only to apply EnablePluginAutoadapter when Spring picks it up.
 */
package com.quanovio.plugin.autoadapter.support;

import org.springframework.context.annotation.Configuration;

@EnablePluginAutoadapter
@Configuration
public class PluginAutoadapterConfig {
}
