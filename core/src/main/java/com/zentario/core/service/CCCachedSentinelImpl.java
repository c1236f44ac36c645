/*
 * Implements the cache commands against a Redis setup watched by Sentinel, with every connection
 * borrowed from a sentinel pool that follows the current master. Each method that reaches Redis
 * borrows a Jedis connection and closes it in finally or try-with-resources, which returns it to
 * the pool even when a command throws. Objects are stored as SerializeUtil bytes under UTF-8 key
 * bytes and are read back the same way, while set and getNoWrap pass plain strings. Guard clauses
 * answer empty input with false, null, 0 or -1 before any connection is borrowed.
 */
package com.zentario.core.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;

public class CCCachedSentinelImpl implements CCCachedCommands {

    protected JedisSentinelPool jedisSentinelPool;

    public CCCachedSentinelImpl(String master, String slaves) {
        this(master, slaves, null);
    }

    /**
     * slaves is a comma-separated list of sentinel addresses, so "a:1,b:2" gives two entries;
     * entries are not trimmed, and duplicates collapse in the set. A null or empty password
     * selects the pool without authentication, and both pools use a 6000 ms timeout.
     */
    public CCCachedSentinelImpl(String master, String slaves, String password) {
        Set<String> sentinel = new HashSet<>();
        String[] strs = slaves.split(",");
        for (String s : strs) {
            sentinel.add(s);
        }
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(100);
        jedisPoolConfig.setMaxTotal(1000);
        if (StringUtils.isEmpty(password)) {
            jedisSentinelPool = new JedisSentinelPool(master, sentinel, jedisPoolConfig, 6000);
        } else {
            jedisSentinelPool = new JedisSentinelPool(master, sentinel, jedisPoolConfig, 6000, password);
        }
    }

    /**
     * The master name and sentinel nodes come from config, and RedisJedisClientConfigFactory
     * builds separate client settings for master and sentinel connections, so no timeout or
     * password is passed here directly.
     */
    public CCCachedSentinelImpl(RedisCacheConnectionConfig config) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(100);
        jedisPoolConfig.setMaxTotal(1000);
        jedisSentinelPool = new JedisSentinelPool(config.getMasterName(), config
                .sentinelNodes(), jedisPoolConfig, RedisJedisClientConfigFactory.redisConfig(config), RedisJedisClientConfigFactory
                .sentinelConfig(config));
    }

    /**
     * Redis INCR treats a missing key as 0, so the first call returns 1; a non-integer value makes
     * Redis reply with an error, which Jedis throws.
     */
    @Override
    public long incr(String key) {
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            return jedis.incr(key);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Overwrites any existing value and expiry, and returns true only on an OK reply.
     */
    @Override
    public boolean add(String key, Object value) {
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }
        String status = null;
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            status = jedis.set(key.getBytes(StandardCharsets.UTF_8), SerializeUtil.serialize(value));
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
        return "OK".equals(status);
    }

    /**
     * Redis rejects zero or negative seconds in SETEX with an error, which is thrown rather than
     * returned as false.
     */
    @Override
    public boolean add(String key, Object value, int seconds) {
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }
        String status = null;
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            status = jedis.setex(key.getBytes(StandardCharsets.UTF_8), seconds, SerializeUtil.serialize(value));
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
        return "OK".equals(status);
    }

    /**
     * Pairs with add; a missing key, an empty stored value and an empty key all give null.
     */
    @Override
    public Object get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            byte[] data = jedis.get(key.getBytes(StandardCharsets.UTF_8));
            if (data == null || data.length == 0) {
                return null;
            }
            return SerializeUtil.deserialize(data);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * SET overwrites unconditionally, so replace also creates a key that is absent.
     */
    @Override
    public boolean replace(String key, Object value) {
        return add(key, value);
    }

    @Override
    public boolean replace(String key, Object value, int seconds) {
        return add(key, value, seconds);
    }

    /**
     * DEL returns the number of keys removed, so true means the key existed.
     */
    @Override
    public boolean remove(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            return jedis.del(key.getBytes(StandardCharsets.UTF_8)) > 0;
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * No SerializeUtil and no argument checks; the value is meant to be read back with getNoWrap.
     */
    @Override
    public String set(String key, String value) {
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            return jedis.set(key, value);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Jedis returns the stored bytes decoded as text, so values written by add do not come back as
     * the original object.
     */
    @Override
    public String getNoWrap(String key) {
        if (StringUtils.isEmpty(key)) return null;
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            String data = jedis.get(key);
            return data;
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * 将集合存入redis中
     * @param key
     * @param value 集合
     * @return Long 集合数据存入后集合最新长度值
     */
    @Override
    public Long rpush(String key, List<Object> value) {
        // RPUSH needs at least one element, so an empty or null list returns null without
        // contacting Redis.
        if (StringUtils.isBlank(key) || value == null || value.size() <= 0) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            // Each element becomes its own list entry, and RPUSH returns the new length, so 3
            // pushed onto 2 returns 5.
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            return jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
        }
    }


    /**
     * 将集合存入redis中
     * @param key
     * @param value 集合
     * @return Long 集合数据存入后集合最新长度值
     */
    @Override
    public Long rpushListMap(String key, List<Map> value) {
        if (StringUtils.isBlank(key) || value == null || value.size() <= 0) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            return jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
        }
    }

    /**
     * 根据分页信息获取数据
     * @param key
     * @param curr 当前页
     * @param pageSize 每页大小
     * @return List<Object> 集合对象
     */
    @Override
    public List<Object> page(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            // Pages start at 1 and LRANGE's end index is inclusive: curr 2 with pageSize 10 reads
            // 10 to 19. The long casts keep the product from overflowing int. curr 0 gives
            // -pageSize to -1, which Redis reads as the last pageSize entries.
            List<byte[]> data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
            List<Object> value = new ArrayList<>();
            for (byte[] datum : data) {
                value.add(SerializeUtil.deserialize(datum));
            }
            return value;
        }
    }

    /**
     * 根据分页信息获取数据
     * @param key
     * @param curr 当前页
     * @param pageSize 每页大小
     * @return List<Map> 集合对象
     */
    @Override
    public List<Map> pageListMap(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            List<byte[]> data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
            List<Map> value = new ArrayList<>();
            for (byte[] datum : data) {
                // An entry that does not deserialize to a Map throws ClassCastException here.
                value.add((Map) SerializeUtil.deserialize(datum));
            }
            return value;
        }
    }

    /**
     * 获取列表筛选详细长度
     * @param key
     * @return long
     */
    @Override
    public long count(String key) {
        // LLEN returns 0 for a missing key; the key is not checked for blankness.
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.llen(key);
        }
    }

    /**
     * 将集合存入redis中, 超时时间(秒)
     * @param key
     * @param value
     * @param seconds
     * @return Long
     */
    @Override
    public Long rpush(String key, List<Object> value, int seconds) {
        if (StringUtils.isBlank(key) || value == null || value.size() <= 0) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            // The expiry applies to the whole list, including earlier entries, and the method
            // returns RPUSH's length, not EXPIRE's result.
            jedis.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
            return rpush;
        }
    }

    /**
     * 将集合存入redis中, 超时时间(秒)
     * @param key
     * @param value
     * @param seconds
     * @return Long
     */
    @Override
    public Long rpushListMap(String key, List<Map> value, int seconds) {
        if (StringUtils.isBlank(key) || value == null || value.size() <= 0) {
            return null;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++){
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            jedis.expire(key.getBytes(StandardCharsets.UTF_8), seconds);
            return rpush;
        }
    }

    /**
     * 设置key过期时间
     * @param key
     * @param seconds 单位:秒
     * @return long
     */
    @Override
    public long expire(String key,int seconds) {
        // -1 marks the blank-key guard; Redis returns 1 when the timeout was set and 0 when the
        // key is missing.
        if (StringUtils.isBlank(key)) {
            return -1;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.expire(key.getBytes(StandardCharsets.UTF_8),seconds);
        }
    }

    /**
     * 获取剩余时长
     * @param key
     * @return long 剩余时长(秒)
     */
    @Override
    public long ttl(String key) {
        // Redis returns the seconds left, -1 for a key with no expiry and -2 for a missing key.
        if (StringUtils.isBlank(key)) {
            return 0;
        }
        try (Jedis jedis = jedisSentinelPool.getResource()) {
            return jedis.ttl(key.getBytes(StandardCharsets.UTF_8));
        }
    }
    
}
