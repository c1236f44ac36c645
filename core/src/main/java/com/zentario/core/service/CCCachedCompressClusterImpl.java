/*
 * Caches objects in a Redis cluster by serializing each value with Kryo, compressing the bytes
 * with Snappy and storing them under the UTF-8 bytes of the key. Reads run the same steps in
 * reverse: decompress, then deserialize. Every call goes directly through the inherited
 * jedisCluster. Single values use SET and GET, and lists hold one compressed entry per element,
 * written by RPUSH and read by LRANGE. incr, set and count pass String keys and plain values, so
 * nothing they touch is compressed.
 */
package com.zentario.core.service;

import com.zentario.core.utils.KryoRedisSerializer;
import com.zentario.core.utils.SnappyUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 开启缓存数据压缩的Redis集群cache
 */
public class CCCachedCompressClusterImpl extends CCCachedClusterImpl {

    public CCCachedCompressClusterImpl(String host, int port) {
        this(host, port, null);
    }

    public CCCachedCompressClusterImpl(String host, int port, String password) {
        super(host, port, password);
    }

    public CCCachedCompressClusterImpl(RedisCacheConnectionConfig config) {
        super(config);
    }

    @Override
    public boolean add(String key, Object value) {
        // A null value or an empty key returns false before any serialization or round trip.
        if (value == null || StringUtils.isEmpty(key)) {
            return false;
        }

        byte[] serialize = KryoRedisSerializer.serialize(value);
        byte[] compress = SnappyUtils.compress(serialize);
        String status = jedisCluster.set(key.getBytes(StandardCharsets.UTF_8), compress);

        // SET replies "OK" on success, and any other reply, including null, becomes false.
        return "OK".equals(status);
    }

    @Override
    public boolean add(String key, Object value, int seconds) {
        // This takes two commands: the value is stored without a lifetime, and EXPIRE follows only
        // when that SET reported OK. Until the second call, the key has no TTL.
        boolean result = add(key, value);

        if (result) jedisCluster.expire(key.getBytes(StandardCharsets.UTF_8), seconds);

        return result;
    }

    @Override
    public Object get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        byte[] data = jedisCluster.get(key.getBytes(StandardCharsets.UTF_8));

        // A missing key gives null, and an empty payload is also treated as absent rather than
        // handed to Snappy.
        if (data == null || data.length == 0)
            return null;

        byte[] bytes = SnappyUtils.unCompress(data);

        return KryoRedisSerializer.deserialize(bytes);
    }

    @Override
    public boolean replace(String key, Object value) {
        // SET overwrites unconditionally, so replace stores the value whether or not the key
        // already exists.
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

        // DEL returns how many keys it removed, so true means the key existed.
        return jedisCluster.del(key.getBytes(StandardCharsets.UTF_8)) > 0;
    }

    @Override
    public long incr(String key) {
        return jedisCluster.incr(key);
    }

    @Override
    public String set(String key, String value) {
        return jedisCluster.set(key, value);
    }

    @Override
    public Long rpush(String key, List<Object> value) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // A null or empty list returns null without contacting Redis, since RPUSH needs at least
        // one value. Each element is compressed on its own so that page can decode entries one by
        // one. The reply is the list's new length.
        if(value != null && value.size() > 0){
            byte[][] data = new byte[value.size()][];
            for(int i = 0; i < value.size(); i++){
                byte[] serialize = KryoRedisSerializer.serialize(value.get(i));
                data[i] = SnappyUtils.compress(serialize);
            }
            return jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8) , data);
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
            return jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8) , data);
        }
        return null;
    }

    @Override
    public List<Object> page(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // curr is 1-based and LRANGE's end is inclusive, so curr 2 with pageSize 10 reads indexes
        // 10 to 19. The long cast comes before the multiply, which keeps large offsets from
        // overflowing int. curr 0 gives -10 to -1, which Redis reads as the last ten elements. A
        // page past the end comes back empty.
        List<byte[]> data = jedisCluster.lrange(key.getBytes(StandardCharsets.UTF_8),(long) (curr-1)*pageSize , (long) curr*pageSize-1);
        List<Object> value = new ArrayList<>();
        for(byte[] datum: data) {
            byte[] bytes = SnappyUtils.unCompress(datum);
            value.add(KryoRedisSerializer.deserialize(bytes));
        }
        return value;
    }

    @Override
    public List<Map> pageListMap(String key, int curr, int pageSize) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        List<byte[]> data = jedisCluster.lrange(key.getBytes(StandardCharsets.UTF_8),(long) (curr-1)*pageSize , (long) curr*pageSize-1);
        List<Map> value = new ArrayList<>();
        for(byte[] datum: data) {
            byte[] bytes = SnappyUtils.unCompress(datum);
            // Each entry is cast to Map, so a stored non-Map element throws ClassCastException
            // here.
            value.add((Map) KryoRedisSerializer.deserialize(bytes));
        }
        return value;
    }

    @Override
    public long count(String key) {
        if (StringUtils.isBlank(key)) {
            return 0;
        }
        // Jedis sends the String key as UTF-8, the same bytes the rpush methods write. LLEN
        // returns 0 for a missing key.
        return jedisCluster.llen(key);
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
            Long rpush = jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            // This goes through this class's expire, so each push resets the lifetime of the whole
            // list.
            expire(key, seconds);
            return rpush;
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
            Long rpush = jedisCluster.rpush(key.getBytes(StandardCharsets.UTF_8), data);
            expire(key, seconds);
            return rpush;
        }
        return null;
    }

    @Override
    public long expire(String key, int seconds) {
        if (StringUtils.isBlank(key)) {
            // A blank key returns -1. Otherwise EXPIRE's reply is returned: 1 when the lifetime
            // was set, 0 when the key does not exist.
            return -1;
        }
        return jedisCluster.expire(key.getBytes(StandardCharsets.UTF_8),seconds);
    }
}
