package com.quanovio.plugin.uuid.common.util;

import java.io.IOException;

/**
 * name() labels the wire format, e.g. "fst" for FSTSerializer. Bytes from serialize are to be read
 * by deserialize of the same format.
 */
public interface Serializer {

    /**
     * The serialization name
     *
     * @return name
     * */
    String name();

    /**
     * Serialize the given object to binary data.
     *
     * @param obj
     *            object to serialize
     * @return serialized bytes of {@code obj}
     */
    byte[] serialize(Object obj) throws IOException;

    /**
     * Deserialize an object from the given binary data.
     *
     * @param bytes
     *            object binary representation
     * @return object instance
     */
    Object deserialize(byte[] bytes) throws IOException;
}
