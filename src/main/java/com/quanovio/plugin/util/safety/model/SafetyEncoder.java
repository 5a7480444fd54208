/*
 * Names the text encodings handed to Algorithm; SecurityUtil passes only Base64.
 */
package com.quanovio.plugin.util.safety.model;

public enum SafetyEncoder {
    Base64,
    Base32,
    Base16
}
