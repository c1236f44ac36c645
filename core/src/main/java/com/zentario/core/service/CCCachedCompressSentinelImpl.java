/*
 * Caches objects behind a Redis Sentinel setup, storing each value as Kryo bytes compressed with
 * Snappy under the key's UTF-8 bytes and reversing those steps on read. Every operation borrows a
 * Jedis connection from the inherited jedisSentinelPool inside try-with-resources. That block
 * hands the connection back when it ends, including when it ends by an exception. Single values go
 * through SET, SETEX and GET. Lists keep one compressed entry per element, appended with RPUSH and
 * read a page at a time with LRANGE. incr, set and count work on String keys with uncompressed
 * values.
 */
package com.zentario.core.service;

import com.zentario.core.utils.KryoRedisSerializer;
import com.zentario.core.utils.SnappyUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;

/**
 * 开启缓存数据压缩的Redis哨兵cache
 */
public class CCCachedCompressSentinelImpl extends CCCachedSentinelImpl {

    public CCCachedCompressSentinelImpl(String master, String slaves) {
        this(master, slaves, null);
    }

    public CCCachedCompressSentinelImpl(String master, String slaves, String password) {
        super(master, slaves, password);
    }

    public CCCachedCompressSentinelImpl(RedisCacheConnectionConfig config) {
        super(config);
    }

    @Override
    public boolean add(String key, Object value) {
        // A null value or an empty key returns false before a connection is borrowed.
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[] serialize = KryoRedisSerializer.serialize(value);
            byte[] compress = SnappyUtils.compress(serialize);
            String status = jedis.set(key.getBytes(StandardCharsets.UTF_8), compress);

            // Only an "OK" reply counts as success.
            return "OK".equals(status);
        }
    }

    @Override
    public boolean add(String key, Object value, int seconds) {
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }

        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[] serialize = KryoRedisSerializer.serialize(value);
            byte[] compress = SnappyUtils.compress(serialize);
            // SETEX writes the value and its lifetime in one command, so the key never exists
            // without its TTL. Redis rejects a seconds value of zero or less with an error, which
            // Jedis raises as an exception.
            String status = jedis.setex(key.getBytes(StandardCharsets.UTF_8), seconds, compress);
            return "OK".equals(status);
        }
    }

    @Override
    public Object get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[] data = jedis.get(key.getBytes(StandardCharsets.UTF_8));

            // A missing key or an empty payload yields null without touching Snappy or Kryo.
            if (data == null || data.length == 0)
                return null;

            byte[] bytes = SnappyUtils.unCompress(data);

            return KryoRedisSerializer.deserialize(bytes);
        }
    }

    @Override
    public boolean replace(String key, Object value) {
        // SET overwrites whether or not the key exists, so replace succeeds on a missing key too.
        return add(key, value);
    }

    @Override
    public boolean replace(String key, Object value, int seconds) {
        return add(key, value, seconds);
    }

    @Override
    public boolean remove(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            // Returns true only when DEL removed one key, meaning the key existed.
            return jedis.del(key.getBytes(StandardCharsets.UTF_8)) > 0;
        }
    }

    @Override
    public long incr(String key) {
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.incr(key);
        }
    }

    @Override
    public String set(String key, String value) {
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.set(key, value);
        }
    }

    @Override
    public Long rpush(String key, List<Object> value) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // A null or empty list returns null without borrowing a connection, because RPUSH needs at
        // least one value. Elements are compressed before the connection is taken, so the pool
        // slot is held only for the push. The reply is the list's new length.
        if(value != null && value.size() > 0){
            byte[][] data = new byte[value.size()][];
            for(int i = 0; i < value.size(); i++){
                byte[] serialize = KryoRedisSerializer.serialize(value.get(i));
                data[i] = SnappyUtils.compress(serialize);
            }
            try (Jedis jedis = jedisSentinelPool.getResource()) {
                return jedis.rpush(key.getBytes(StandardCharsets.UTF_8) , data);
            }
        }
        return null;
    }

    @Override
    public Long rpushListMap(String key, List<Map> value) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if(value != null && value.size() > 0){
            byte[][] data = new byte[value.size()][];
            for(int i = 0; i < value.size(); i++){
                byte[] serialize = KryoRedisSerializer.serialize(value.get(i));
                data[i] = SnappyUtils.compress(serialize);
            }
            try (Jedis jedis = jedisSentinelPool.getResource()) {
                return jedis.rpush(key.getBytes(StandardCharsets.UTF_8) , data);
            }
        }
        return null;
    }

    @Override
    public List<Object> page(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        List<byte[]> data;
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            // Pages are 1-based with an inclusive end, so curr 3 with pageSize 5 reads indexes 10
            // to 14. The long cast precedes the multiply to avoid int overflow. curr 0 yields -5
            // to -1, the last five elements under Redis's negative indexing.
            data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1);
            List<Object> value = new ArrayList<>();
            // Decoding runs inside the try, so the connection stays borrowed until every element
            // is deserialized.
            for (byte[] datum : data) {
                byte[] bytes = SnappyUtils.unCompress(datum);
                value.add(KryoRedisSerializer.deserialize(bytes));
            }
            return value;
        }
    }

    @Override
    public List<Map> pageListMap(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        List<byte[]> data;
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1);
            List<Map> value = new ArrayList<>();
            for (byte[] datum : data) {
                byte[] bytes = SnappyUtils.unCompress(datum);
                // A stored element that is not a Map fails this cast with ClassCastException.
                value.add((Map) KryoRedisSerializer.deserialize(bytes));
            }
            return value;
        }
    }

    @Override
    public long count(String key) {
        if (StringUtils.isBlank(key)) {
            return 0;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            // Jedis encodes the String key as UTF-8, matching the byte keys the rpush methods use.
            // A missing key counts as 0.
            return jedis.llen(key);
        }
    }

    @Override
    public Long rpush(String key, List<Object> value, int seconds) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if(value != null && value.size() > 0){
            byte[][] data = new byte[value.size()][];
            for(int i = 0; i < value.size(); i++){
                byte[] serialize = KryoRedisSerializer.serialize(value.get(i));
                data[i] = SnappyUtils.compress(serialize);
            }
            try (Jedis jedis = jedisSentinelPool.getResource()) {
                // The push and the EXPIRE share one borrowed connection and run in that order. The
                // push length is what gets returned, not EXPIRE's reply.
                Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
                // The TTL applies to the whole list, older elements included.
                jedis.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
                return rpush;
            }
        }
        return null;
    }

    @Override
    public Long rpushListMap(String key, List<Map> value, int seconds) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if(value != null && value.size() > 0){
            byte[][] data = new byte[value.size()][];
            for(int i = 0; i < value.size(); i++){
                byte[] serialize = KryoRedisSerializer.serialize(value.get(i));
                data[i] = SnappyUtils.compress(serialize);
            }
            try (Jedis jedis = jedisSentinelPool.getResource()) {
                Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
                // As in rpush, every call resets the lifetime of the whole list to seconds.
                jedis.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
                return rpush;
            }
        }
        return null;
    }

    @Override
    public long expire(String key, int seconds) {
        if (StringUtils.isBlank(key)) {
            // A blank key returns -1. Otherwise EXPIRE answers 1 when the lifetime was set and 0
            // for a missing key.
            return -1;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
        }
    }
}
