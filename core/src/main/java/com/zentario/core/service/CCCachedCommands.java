package com.zentario.core.service;

import java.util.List;
import java.util.Map;

/**
 * Cache operations on one backend. Values written by add are serialized, and those written by set
 * are plain strings read with getNoWrap.
 */
public interface CCCachedCommands {

    /**
     * key 的值替换 如果 key 不存在，则新建 key = value
     *
     * @param key 键
     * @param value 值
     * @return 是否成功
     */
    boolean add(String key, Object value);

    /**
     *
     * @param key 主键
     * @param value 值
     * @param seconds 超时时间  秒
     * @return 是否成功
     */
    boolean add(String key, Object value, int seconds);

    Object get(String key);

    boolean replace(String key, Object value);

    boolean replace(String key, Object value, int seconds);

    boolean remove(String key);

    long incr(String key);

    // ====================================字符串========================================//
    String set(String key, String value);

    String getNoWrap(String key);

    // ===================================list===============================================//
    Long rpush(String key, List<Object> value);

    /**
     * curr is a 1-based page number, and pageSize is the number of list elements per page.
     */
    List<Object> page(String key, int curr, int pageSize);

    Long rpushListMap(String key, List<Map> value);

    List<Map> pageListMap(String key, int curr, int pageSize);

    long count(String key);

    Long rpush(String key, List<Object> value, int seconds);

    Long rpushListMap(String key, List<Map> value, int seconds);

    long expire(String key, int seconds);

    long ttl(String key);
}
