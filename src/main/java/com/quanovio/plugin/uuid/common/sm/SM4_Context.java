/*
 * Mutable public holder for a mode (default 1), a padding flag (default true) and 32 longs.
 */
package com.quanovio.plugin.uuid.common.sm;

public class SM4_Context {
    public int            mode;
    public long[]         sk;
    public boolean        isPadding;

    public SM4_Context()
    {
        this.mode = 1;
        this.isPadding = true;
        this.sk = new long[32];
    }
}
