/*
 * Holds an empty main entry point that does nothing when run.
 */
package com.quanovio.plugin.util;

public class CompareJar {
    public static void main(String[] args) {
    }
}
