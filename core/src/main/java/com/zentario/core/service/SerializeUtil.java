/*
 * Turns a value into bytes with Java serialization and back, wrapping each checked failure in an
 * unchecked exception.
 */
package com.zentario.core.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization for the plain Redis implementations.
 */
public class SerializeUtil {

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // A value that is not Serializable fails here with NotSerializableException and
            // becomes an IllegalArgumentException naming its class.
            throw new IllegalArgumentException("Cannot serialize " + object.getClass().getName(), e);
        }
        // The bytes are taken only after the stream is closed, which flushes its buffered data.
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Also reached when a stored class is no longer on the classpath.
            throw new IllegalStateException("Cannot deserialize cached value", e);
        }
    }
}
