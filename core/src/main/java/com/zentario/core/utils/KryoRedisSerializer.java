package com.zentario.core.utils;

import org.objenesis.strategy.StdInstantiatorStrategy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

/**
 * Kryo serialization for the compressing caches: any class, no registration. A Kryo instance is
 * not thread-safe, so each thread has its own.
 */
public class KryoRedisSerializer {

    private static final ThreadLocal<Kryo> kryos = ThreadLocal.withInitial(() -> {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    });

    public static byte[] serialize(Object object) {
        Output output = new Output(256, -1);
        kryos.get().writeClassAndObject(output, object);
        return output.toBytes();
    }

    /**
     * Null gives null: SnappyUtils gives null for data it cannot read.
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return kryos.get().readClassAndObject(new Input(bytes));
    }
}
