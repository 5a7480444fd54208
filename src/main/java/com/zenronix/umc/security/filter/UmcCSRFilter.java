/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenronix.umc.security.filter;

public class UmcCSRFilter {
}
