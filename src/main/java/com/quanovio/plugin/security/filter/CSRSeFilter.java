/*
 * Declares an empty public class with no fields or methods, so it holds no state or behavior.
 */
package com.quanovio.plugin.security.filter;

public class CSRSeFilter {}
