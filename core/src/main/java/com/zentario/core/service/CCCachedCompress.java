/*
 * Serves as the process-wide cache facade: one instance, created when the class loads, picks a
 * backend implementation from the configured mode and forwards every call to it. Keys ending in
 * "ccws" are redirected to AuthCache for writes, expiry and TTL; for get and remove, AuthCache is
 * tried first and the configured backend is the fallback. Each public method times the call and
 * records a trace entry in a finally block with "success" or "error". The trace entry is skipped
 * when AuthCache has answered. Writes and reads are also passed to RedisSizeLoggerService along
 * with the key and value.
 */
package com.zentario.core.service;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 新缓存操作（支持 Memcached、单机 Redis、集群 Redis、哨兵 Redis）。
 *
 */
public class CCCachedCompress {
    /**
     * Mode names are matched exactly, case included, against config.getMode().
     */
    private static final String SERVERMODE_CLUSTER = "cluster";
    private static final String SERVERMODE_STANDALONE = "standalone";
    private static final String SERVERMODE_MEMCACHED = "memcached";
    private static final String SERVERMODE_SENTINEL = "sentinel";

    /**
     * Static backend shared by every caller. It is declared before ccCached and has no
     * initializer, so the value the constructor assigns during static initialization is not
     * overwritten afterwards.
     */
    private static CCCachedCommands cachedCommands;
    /**
     * Eager singleton: the backend is chosen once, when the class is first initialized.
     */
    private static final CCCachedCompress ccCached = new CCCachedCompress();
    /**
     * Instance field initializers run before the constructor body, so the logger is already set
     * when the constructor logs.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    private CCCachedCompress() {
        // All connection settings come from this one config; the host, port and password are read
        // here only for the log lines.
        RedisCacheConnectionConfig config = RedisCacheConnectionConfig.ccache();
        String host = config.getHost();
        int port = config.getPort();
        String password = config.getPassword();
        String mode = config.getMode();

        // A null mode throws NullPointerException in a String switch, which fails construction of
        // the singleton.
        switch (mode) {
            case SERVERMODE_CLUSTER:
                cachedCommands = new CCCachedCompressClusterImpl(config);
                // The log says only whether a password is configured and never prints the password
                // itself.
                logger.info("CCCachedCompress Redis server: " + host + ":" + port + " (cluster), " + (password == null ? "no password" : "password configured"));
                break;
            case SERVERMODE_STANDALONE:
                cachedCommands = new CCCachedCompressStandaloneImpl(config);
                logger.info("CCCachedCompress Redis server: " + host + ":" + port + " (standalone), " + (password == null ? "no password" : "password configured"));
                break;
            case SERVERMODE_MEMCACHED:
                // Memcached mode uses CCCachedOld instead of a Redis implementation.
                cachedCommands = new CCCachedOld();
                logger.info("CCCachedCompress server: " + host + ":" + port + " (memcached compatible mode)");
                break;
            case SERVERMODE_SENTINEL:
                // The sentinel list and master name are read only for the log line; the
                // implementation receives the full config.
                String sentinels = config.getSentinels();
                String masterName = config.getMasterName();

                cachedCommands = new CCCachedCompressSentinelImpl(config);
                logger.info("CCCachedCompress Redis server: master=" + masterName + ", sentinels=" + sentinels + " (sentinel), " + (password == null ? "no password" : "password configured"));
                break;
            // A mode string other than the four above leaves cachedCommands unassigned by this
            // constructor.
            default:
                break;
        }
    }

    public static CCCachedCompress getInstance() {
        return ccCached;
    }

    /**
     * Keys ending in "ccws" are written only to AuthCache and never reach the configured backend;
     * all other keys go to the backend.
     */
    public boolean add(String key, Object value) {
        long requestChainStart = RequestChainTrace.start();
        // Status starts as "error" and changes to "success" only just before a return, so an
        // exception thrown anywhere in the try is recorded as "error" by the finally block.
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;

        try {
            // A null key throws NullPointerException here, before any backend call; the finally
            // block still runs and records "error".
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                boolean result = authCache.add(key, value);
                // Set so that the finally block skips this method's own trace entry for calls that
                // AuthCache served.
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return result;
            } else {
                // The key and value are logged before the write, so the entry exists even if the
                // write then throws.
                RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, value);
                boolean result = cachedCommands.add(key, value);
                requestChainStatus = "success";
                return result;
            }
        } finally {
            // Runs on both return and exception, so every call not served by AuthCache leaves
            // exactly one trace entry.
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.add",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "add", "value", value));
            }
        }
    }

    /**
     * Works like the two-argument add, with the timeout passed through to AuthCache or the backend
     * and included in the trace remark.
     */
    public boolean add(String key, Object value, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;

        try {
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                boolean result = authCache.add(key, value, seconds);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return result;
            } else {
                RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, value);
                boolean result = cachedCommands.add(key, value, seconds);
                requestChainStatus = "success";
                return result;
            }
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.add",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "add", "seconds", seconds, "value", value));
            }
        }
    }

    /**
     * For a "ccws" key, AuthCache is checked first and only a non-null value is returned from it.
     * A miss falls through to the backend, so a key of "tokenccws" that AuthCache lacks is still
     * read from the backend and traced here.
     */
    public Object get(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        Object value = null;

        try {
            if (key.endsWith("ccws")) {
                AuthCache authCache = AuthCache.getInstance();
                Object o = authCache.get(key);
                if (o != null) {
                    requestChainLoggedByDelegate = true;
                    requestChainStatus = "success";
                    return o;
                }
            }

            value = cachedCommands.get(key);
            // Logged after the read so the value actually returned is what gets recorded; a miss
            // logs null.
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            // The remark records the hit as value != null, so a backend miss and a "ccws" miss
            // that also missed in the backend both show hit=false.
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.get",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "get", "hit", value != null, "value", value));
            }
        }
    }

    /**
     * Forwards to add, so "ccws" routing applies and the trace is labelled "CCCachedCompress.add".
     */
    public boolean replace(String key, Object value) {
        return add(key, value);
    }

    /**
     * Forwards to the timed add, with the same routing and trace label.
     */
    public boolean replace(String key, Object value, int seconds) {
        return add(key, value, seconds);
    }

    /**
     * For a "ccws" key, a true result from AuthCache ends the call. A false result falls through
     * and the backend remove is tried too, so the result reflects the backend alone.
     */
    public boolean remove(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        boolean result = false;

        try {
            if (key.endsWith("ccws")) {
                AuthCache authCache = AuthCache.getInstance();
                boolean isSuccess = authCache.remove(key);
                if (isSuccess) {
                    requestChainLoggedByDelegate = true;
                    requestChainStatus = "success";
                    return true;
                }
            }

            // result starts false and is set here, so the remark shows false if the backend
            // throws.
            result = cachedCommands.remove(key);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.remove",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "remove", "result", result));
            }
        }
    }

    /**
     * No "ccws" routing: the counter always lives in the configured backend. The remark shows
     * result 0 if the backend throws.
     */
    public long incr(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0;

        try {
            result = cachedCommands.incr(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.incr",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "incr", "result", result));
        }
    }

    /**
     * For a "ccws" key the string is stored through AuthCache.add. Its boolean result is not
     * checked, and the literal "OK" is returned to match the Redis SET reply.
     */
    public String set(String key, String value) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;

        try {
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                authCache.add(key, value);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return "OK";
            } else {
                RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, value);
                // Other keys use the backend's plain-string set, whose reply is passed back
                // unchanged.
                String result = cachedCommands.set(key, value);
                requestChainStatus = "success";
                return result;
            }
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.set",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "set", "value", value));
            }
        }
    }

    /**
     * No "ccws" routing; the raw string always comes from the backend.
     */
    public String getNoWrap(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        String value = null;

        try {
            value = cachedCommands.getNoWrap(key);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.getNoWrap",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "getNoWrap", "hit", value != null, "value", value));
        }
    }

    /**
     * No "ccws" routing. The remark records a null list as listSize 0 and a null result when the
     * backend throws or rejects the input.
     */
    public Long rpush(String key, List<Object> value) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;

        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, value);
            result = cachedCommands.rpush(key, value);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.rpush",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "rpush", "listSize", value == null ? 0 : value.size(), "result", result));
        }
    }

    /**
     * No "ccws" routing; a null page from the backend is recorded as resultSize 0.
     */
    public List<Object> page(String key, int curr, int pageSize) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        List<Object> value = null;

        try {
            value = cachedCommands.page(key, curr, pageSize);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.page",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "page", "curr", curr, "pageSize", pageSize, "resultSize", value == null ? 0 : value.size()));
        }
    }

    /**
     * Same flow as rpush, but for a list of maps.
     */
    public Long rpushListMap(String key, List<Map> values) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;

        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, values);
            result = cachedCommands.rpushListMap(key, values);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.rpushListMap",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "rpushListMap", "listSize", values == null ? 0 : values.size(), "result", result));
        }
    }

    /**
     * Same flow as page, with each element read back as a Map.
     */
    public List<Map> pageListMap(String key, int curr, int pageSize) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        List<Map> value = null;

        try {
            value = cachedCommands.pageListMap(key, curr, pageSize);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.pageListMap",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "pageListMap", "curr", curr, "pageSize", pageSize, "resultSize", value == null ? 0 : value.size()));
        }
    }

    /**
     * No "ccws" routing; the list length always comes from the backend.
     */
    public long count(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0;

        try {
            result = cachedCommands.count(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.count",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "count", "result", result));
        }
    }

    /**
     * Same flow as the two-argument rpush, with the timeout passed to the backend and added to the
     * remark.
     */
    public Long rpush(String key, List<Object> value, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;

        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, value);
            result = cachedCommands.rpush(key, value, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.rpush",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "rpush", "listSize", value == null ? 0 : value.size(), "seconds", seconds, "result", result));
        }
    }

    /**
     * Same flow as the two-argument rpushListMap, with the timeout passed to the backend.
     */
    public Long rpushListMap(String key, List<Map> values, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;

        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_compress_write, key, values);
            result = cachedCommands.rpushListMap(key, values, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis(
                    "CCCachedCompress.rpushListMap",
                    key,
                    requestChainStart,
                    requestChainStatus,
                    null,
                    RequestChainTrace.redisRemark(key, "op", "rpushListMap", "listSize", values == null ? 0 : values.size(), "seconds", seconds, "result", result));
        }
    }

    /**
     * Unlike get and remove, a "ccws" key is sent only to AuthCache, with no backend fallback, so
     * expiry set on the backend copy of such a key is not reached through this method.
     */
    public long expire(String key, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        long result = 0;

        try {
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                long authResult = authCache.expire(key, seconds);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return authResult;
            } else {
                result = cachedCommands.expire(key, seconds);
                requestChainStatus = "success";
                return result;
            }
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.expire",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "expire", "seconds", seconds, "result", result));
            }
        }
    }

    /**
     * A "ccws" key reads its TTL only from AuthCache; other keys use the backend's TTL reply
     * unchanged.
     */
    public long ttl(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        long result = 0;

        try {
            if (key.endsWith("ccws")) {
                AuthCache authCache = AuthCache.getInstance();
                long authResult = authCache.ttl(key);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return authResult;
            } else {
                result = cachedCommands.ttl(key);
                requestChainStatus = "success";
                return result;
            }
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis(
                        "CCCachedCompress.ttl",
                        key,
                        requestChainStart,
                        requestChainStatus,
                        null,
                        RequestChainTrace.redisRemark(key, "op", "ttl", "ttl", result));
            }
        }
    }

    /**
     * Warns that login-state cache operations made through this class should use AuthCache
     * directly. It is called from the "ccws" branches of add, set and expire, but not from those
     * of get, remove or ttl.
     */
    private void printLog() {
        logger.warning("通过CCCachedCompress类进行登录状态缓存操作，建议直接使用AuthCache");
    }

}
