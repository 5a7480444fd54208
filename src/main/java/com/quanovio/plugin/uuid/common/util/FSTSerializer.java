/*
 * Implements Serializer with the FST library, writing objects into an in-memory byte stream and
 * reading them back from a byte array.
 */
package com.quanovio.plugin.uuid.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

public class FSTSerializer implements Serializer {
    /** the serialization name. */
    @Override
    public String name() {
        return "fst";
    }

    /** {@inheritDoc} */
    @Override
    public byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FSTObjectOutput fOut = new FSTObjectOutput(out);) {
            fOut.writeObject(obj);
            // Flushing before toByteArray pushes FST's buffered output into the byte stream, so
            // the returned array is complete.
            fOut.flush();
            return out.toByteArray();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object deserialize(final byte[] bytes) throws IOException {
        // Null or empty input returns null without reading; a ClassNotFoundException is rethrown
        // unchecked.
        if (bytes != null && bytes.length != 0) {
            try (final FSTObjectInput in = new FSTObjectInput(new ByteArrayInputStream(bytes));) {
                return in.readObject();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
