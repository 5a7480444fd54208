/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanovio.plugin.uuid;

public class Test {
}
