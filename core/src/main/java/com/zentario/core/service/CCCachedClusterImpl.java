/*
 * Stores and reads Java objects in a Redis cluster through one JedisCluster client. Object values
 * are serialized to bytes and stored under the UTF-8 bytes of the key, while set, getNoWrap, incr
 * and count use the String forms of the commands. Lists are appended with RPUSH and read back one
 * page at a time with LRANGE, deserializing each element. Methods that take a seconds argument
 * write first and then send EXPIRE as a second, separate command, so the value and its timeout are
 * not set atomically.
 */
package com.zentario.core.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Connection;
import redis.clients.jedis.JedisCluster;

/**
 * Redis集群缓存实现类
 *
 */
public class CCCachedClusterImpl implements CCCachedCommands {

    /**
     * Cluster client that every method here uses; it is assigned only in the constructor below.
     */
    protected JedisCluster jedisCluster;

    /**
     * Connects without a password by passing null to the three-argument constructor.
     */
    public CCCachedClusterImpl(String host, int port) {
        this(host, port, null);
    }

    /**
     * Builds a cluster connection config from one host and port and hands it to the config-based
     * constructor.
     */
    public CCCachedClusterImpl(String host, int port, String password) {
        this(RedisCacheConnectionConfig.cluster(host, port, password));
    }

    public CCCachedClusterImpl(RedisCacheConnectionConfig config) {
        // Pool limits are fixed here rather than read from config: at most 1000 connections in
        // total and at most 100 idle, applied to the connection pools the cluster client keeps.
        GenericObjectPoolConfig<Connection> jedisPoolConfig = new GenericObjectPoolConfig<>();
        jedisPoolConfig.setMaxIdle(100);
        jedisPoolConfig.setMaxTotal(1000);
        // The node list, client settings and retry count (getMaxAttempts) all come from the
        // config.
        jedisCluster = new JedisCluster(config.clusterNodes(),
                RedisJedisClientConfigFactory.redisConfig(config),
                config.getMaxAttempts(),
                jedisPoolConfig);
    }

    @Override
    public boolean add(String key, Object value) {
        // A null value, or a null or empty key, returns false without contacting Redis; a blank
        // key such as " " passes this check because isEmpty is used, not isBlank.
        if (value == null || StringUtils.isEmpty(key))
            return false;
        // SET replies "OK" on success; calling equals on the literal also gives false if the reply
        // is null.
        String status = jedisCluster.set(key.getBytes(StandardCharsets.UTF_8), SerializeUtil.serialize(value));
        return "OK".equals(status);
    }

    @Override
    public boolean add(String key, Object value, int seconds) {
        // EXPIRE is sent only after a successful SET. Its reply is ignored, so true is returned
        // even if the timeout was not applied.
        boolean result = add(key, value);
        if (result)
            jedisCluster.expire(key.getBytes(StandardCharsets.UTF_8), seconds);

        return result;
    }

    @Override
    public Object get(String key) {
        if (StringUtils.isEmpty(key))
            return null;
        byte[] data = jedisCluster.get(key.getBytes(StandardCharsets.UTF_8));
        // An empty byte array is treated as a miss, just like an absent key.
        if (data == null || data.length == 0)
            return null;

        return SerializeUtil.deserialize(data);
    }

    @Override
    public boolean replace(String key, Object value) {
        // SET both overwrites and creates, so replace behaves exactly like add.
        return add(key, value);
    }

    @Override
    public boolean replace(String key, Object value, int seconds) {
        return add(key, value, seconds);
    }

    @Override
    public boolean remove(String key) {
        if (StringUtils.isEmpty(key))
            return false;
        // DEL returns the number of keys it removed, so the result is true only if the key
        // existed.
        return jedisCluster.del(key.getBytes(StandardCharsets.UTF_8)) > 0;
    }

    @Override
    public long incr(String key) {
        // No key check here. INCR on a missing key starts from 0, so the first call returns 1.
        return jedisCluster.incr(key);
    }

    @Override
    public String set(String key, String value) {
        // Stored as a plain string without serialization, so it is read back with getNoWrap, not
        // get.
        return jedisCluster.set(key, value);
    }

    @Override
    public String getNoWrap(String key) {
        if (StringUtils.isEmpty(key))
            return null;
        String data = jedisCluster.get(key);
        return data;
    }

    // ===================================list===============================================//
    @Override
    public Long rpush(String key, List<Object> value) {
        // Uses isBlank, unlike add, so a whitespace-only key also returns null; a null list
        // returns null rather than 0.
        if (value == null || StringUtils.isBlank(key))
            return null;
        // Each element is serialized on its own, so each list slot holds exactly one object.
        byte[][] data = new byte[value.size()][];
        for (int i = 0; i < value.size(); i++) {
            data[i] = SerializeUtil.serialize(value.get(i));
        }
        // RPUSH returns the list length after the push.
        return jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
    }

    @Override
    public Long rpushListMap(String key, List<Map> value) {
        if (value == null || StringUtils.isBlank(key))
            return null;
        byte[][] data = new byte[value.size()][];
        for (int i = 0; i < value.size(); i++) {
            data[i] = SerializeUtil.serialize(value.get(i));
        }
        return jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
    }

    @Override
    public List<Object> page(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key))
            return null;
        // Page numbers start at 1 and the LRANGE end index is inclusive: for curr=2 and
        // pageSize=10, start = 1*10 = 10 and end = 2*10-1 = 19, which gives the 11th to 20th
        // items. The long casts keep the products from overflowing int.
        List<byte[]> data = jedisCluster.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
        List<Object> value = new ArrayList<>();
        // LRANGE on a missing key returns an empty list, so a missing key gives an empty result,
        // not null.
        for (byte[] datum : data) {
            value.add(SerializeUtil.deserialize(datum));
        }
        return value;
    }

    @Override
    public List<Map> pageListMap(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key))
            return null;
        List<byte[]> data = jedisCluster.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
        List<Map> value = new ArrayList<>();
        for (byte[] datum : data) {
            // Each element is cast to Map; an element stored as any other type throws
            // ClassCastException.
            value.add((Map) SerializeUtil.deserialize(datum));
        }
        return value;
    }

    @Override
    public long count(String key) {
        // LLEN returns 0 for a missing key.
        return jedisCluster.llen(key);
    }

    @Override
    public Long rpush(String key, List<Object> value, int seconds) {
        if (value == null || StringUtils.isBlank(key))
            return null;
        byte[][] data = new byte[value.size()][];
        for (int i = 0; i < value.size(); i++) {
            data[i] = SerializeUtil.serialize(value.get(i));
        }
        Long rpush = jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
        // Sets the timeout on the whole list, so every timed push restarts the list's TTL,
        // including for the elements already in it.
        expire(key, seconds);
        return rpush;
    }

    @Override
    public Long rpushListMap(String key, List<Map> value, int seconds) {
        if (value == null || StringUtils.isBlank(key))
            return null;
        byte[][] data = new byte[value.size()][];
        for (int i = 0; i < value.size(); i++) {
            data[i] = SerializeUtil.serialize(value.get(i));
        }
        Long rpush = jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
        expire(key, seconds);
        return rpush;
    }

    @Override
    public long expire(String key, int seconds) {
        // A blank key returns -1 without a call to Redis; otherwise EXPIRE replies 1 when the
        // timeout was set and 0 when the key does not exist.
        if (StringUtils.isBlank(key))
            return -1;
        return jedisCluster.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
    }

    @Override
    public long ttl(String key) {
        // A blank key returns 0; otherwise Redis TTL replies -2 for a missing key and -1 for a key
        // with no timeout.
        if (StringUtils.isBlank(key))
            return 0;
        return jedisCluster.ttl(key.getBytes(StandardCharsets.UTF_8));
    }
}
