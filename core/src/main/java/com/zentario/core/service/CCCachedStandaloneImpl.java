/*
 * Implements the cache commands against one Redis server through a JedisPool that allows up to
 * 1000 connections and keeps up to 100 idle. Each method borrows a connection per call and closes
 * it in finally or try-with-resources, so the connection goes back to the pool even when a command
 * throws. Objects pass through SerializeUtil under UTF-8 key bytes, while set and getNoWrap store
 * plain text. List methods append batches, read 1-based pages and set lifetimes, and blank input
 * is answered before any connection is borrowed.
 */
package com.zentario.core.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis Cached Command Impl
 */
public class CCCachedStandaloneImpl implements CCCachedCommands {

    protected JedisPool jedisPool;

    public CCCachedStandaloneImpl(String host, int port) {
        this(host, port, null);
    }

    /**
     * A null or empty password selects the pool constructor without authentication; both variants
     * use a 6000 ms timeout.
     */
    public CCCachedStandaloneImpl(String host, int port, String password) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(100);
        jedisPoolConfig.setMaxTotal(1000);
        if (StringUtils.isEmpty(password)) { // 创建无密码的redis连接池
            jedisPool = new JedisPool(jedisPoolConfig, host, port, 6000);
        } else {
            jedisPool = new JedisPool(jedisPoolConfig, host, port, 6000, password);
        }
    }

    /**
     * Host and port come from config, and RedisJedisClientConfigFactory supplies the client
     * settings, so no timeout or password is passed here directly.
     */
    public CCCachedStandaloneImpl(RedisCacheConnectionConfig config) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(100);
        jedisPoolConfig.setMaxTotal(1000);
        jedisPool = new JedisPool(jedisPoolConfig, new HostAndPort(config.getHost(), config.getPort()), RedisJedisClientConfigFactory.redisConfig(config));
    }


    /**
     * A null value or empty key gives false without a round trip; otherwise only an OK reply
     * counts as success.
     */
    @Override
    public boolean add(String key, Object value) {
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            String status = jedis.set(key.getBytes(StandardCharsets.UTF_8), SerializeUtil.serialize(value));
            return "OK".equals(status);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * SETEX writes the value and its lifetime in one command; Redis rejects non-positive seconds
     * with an error, which Jedis throws.
     */
    @Override
    public boolean add(String key, Object value, int seconds) {
        if (null == value || StringUtils.isEmpty(key)) {
            return false;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            String status = jedis.setex(key.getBytes(StandardCharsets.UTF_8), seconds, SerializeUtil.serialize(value));
            return "OK".equals(status);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Absent keys, empty stored values and empty keys all return null, so a caller cannot tell
     * them apart.
     */
    @Override
    public Object get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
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
     * Delegates to add, so an absent key is created too.
     */
    @Override
    public boolean replace(String key, Object value) {
        return this.add(key, value);
    }

    @Override
    public boolean replace(String key, Object value, int seconds) {
        return this.add(key, value, seconds);
    }

    /**
     * True only when DEL removed a key, which means it existed.
     */
    @Override
    public boolean remove(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            return jedis.del(key.getBytes(StandardCharsets.UTF_8)) > 0;
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }

    }

    /**
     * A missing key counts from 0, so the first call returns 1.
     */
    @Override
    public long incr(String key) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            return jedis.incr(key);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Arguments reach Jedis unchecked, and the text is stored without serialization, for reading
     * with getNoWrap.
     */
    @Override
    public String set(String key, String value) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            return jedis.set(key, value);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Suits values written by set; bytes written by add come back as text, not as the object.
     */
    @Override
    public String getNoWrap(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            String data = jedis.get(key);
            return data;
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     *  将集合存入redis中
     * @param key
     * @param value 集合
     * @return Long 集合数据存入后集合最新长度值
     */
    @Override
    public Long rpush(String key, List<Object> value) {
        // Only a blank key is rejected here; a null or empty list falls through to the final
        // return null.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if (value != null && value.size() > 0) {
            // Serialization finishes before a connection is borrowed, so a connection is held only
            // for RPUSH. RPUSH returns the new length, so 3 elements pushed onto 2 return 5.
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            try (Jedis jedis = jedisPool.getResource()) {
                return jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            }
        }
        return null;
    }


    /**
     *  将集合存入redis中
     * @param key
     * @param value 集合
     * @return Long 集合数据存入后集合最新长度值
     */
    @Override
    public Long rpushListMap(String key, List<Map> value) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if (value != null && value.size() > 0) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            try (Jedis jedis = jedisPool.getResource()) {
                return jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            }
        }
        return null;
    }

    /**
     *  根据分页信息获取数据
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
        try (Jedis jedis = jedisPool.getResource()) {
            // LRANGE's end is inclusive: curr 3 with pageSize 5 reads 10 to 14. The long casts
            // stop the product overflowing int. Indices past the end shorten or empty the page,
            // and curr 0 reads the last pageSize entries.
            List<byte[]> data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
            List<Object> value = new ArrayList<>();
            for (byte[] datum : data) {
                value.add(SerializeUtil.deserialize(datum));
            }
            return value;
        }
    }

    /**
     *  根据分页信息获取数据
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
        try (Jedis jedis = jedisPool.getResource()) {
            List<byte[]> data = jedis.lrange(key.getBytes(StandardCharsets.UTF_8), (long) (curr - 1) * pageSize, (long) curr * pageSize - 1L);
            List<Map> value = new ArrayList<>();
            for (byte[] datum : data) {
                // A non-Map entry throws ClassCastException.
                value.add((Map) SerializeUtil.deserialize(datum));
            }
            return value;
        }
    }

    /**
     *  获取列表筛选详细长度
     * @param key
     * @return long
     */
    @Override
    public long count(String key) {
        // The blank-key result matches what LLEN gives for a missing key.
        if (StringUtils.isBlank(key)) {
            return 0;
        }
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.llen(key);
        }
    }

    /**
     *  将集合存入redis中, 超时时间(秒)
     * @param key
     * @param value 集合
     * @param seconds 存活时长
     * @return Long 集合数据存入后集合最新长度值
     */
    @Override
    public Long rpush(String key, List<Object> value, int seconds) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if (value != null && value.size() > 0) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++) {
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            try (Jedis jedis = jedisPool.getResource()) {
                Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
                // EXPIRE runs as a second command and covers the whole list, so older entries get
                // the new lifetime too.
                jedis.expire(key, seconds);
                return rpush;
            }
        }
        return null;
    }

    /**
     *  将集合存入redis中, 超时时间(秒)
     * @param key
     * @param value
     * @param seconds
     * @return Long
     */
    @Override
    public Long rpushListMap(String key, List<Map> value, int seconds) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if (value != null && value.size() > 0) {
            byte[][] data = new byte[value.size()][];
            for (int i = 0; i < value.size(); i++){
                data[i] = SerializeUtil.serialize(value.get(i));
            }
            try (Jedis jedis = jedisPool.getResource()) {
                Long rpush = jedis.rpush(key.getBytes(StandardCharsets.UTF_8), data);
                jedis.expire(key, seconds);
                return rpush;
            }
        }
        return null;
    }


    /**
     * 设置key过期时间
     * @param key
     * @param seconds 单位:秒
     * @return long
     */
    @Override
    public long expire(String key,int seconds) {
        // -1 marks the blank-key guard; Redis answers 1 when the timeout was set and 0 for a
        // missing key.
        if (StringUtils.isBlank(key)) {
            return -1;
        }
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.expire(key, seconds);
        }
    }

    /**
     * 获取剩余时长
     * @param key
     * @return long 剩余时长(秒)
     */
    @Override
    public long ttl(String key) {
        // Redis returns the seconds left, -1 with no expiry and -2 for a missing key.
        if (StringUtils.isBlank(key)) {
            return 0;
        }
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.ttl(key);
        }
    }

}
