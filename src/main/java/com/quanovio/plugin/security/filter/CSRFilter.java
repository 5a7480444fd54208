package com.quanovio.plugin.security.filter;

/**
 * Declares no members, like its other versions (CSRSeFilter, UmcCSRFilter): its bean in JwtConfiguration adds no
 * behaviour.
 */
public class CSRFilter {}
