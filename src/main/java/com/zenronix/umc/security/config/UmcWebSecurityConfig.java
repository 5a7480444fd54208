/*
 * Defines no fields, methods or annotations, so it has no behaviour of its own.
 */
package com.zenronix.umc.security.config;

public class UmcWebSecurityConfig {
}
