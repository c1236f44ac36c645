/*
 * Gives the process one shared gateway to the Redis store that holds login state. Class
 * initialization builds the single instance. Its constructor reads the auth connection settings
 * and puts a cluster, standalone or sentinel command implementation into a static field that every
 * method then uses. Each public method wraps one call on that implementation: it records a start
 * time, logs payload size on writes and reads, makes the call, and writes a trace in a finally
 * block whose status is "success" only if the call returned.
 */
package com.zentario.core.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 登录状态的Redis缓存服务访问类
 */
public class AuthCache {

    // Redis服务模式
    private static final Log logger = LogFactory.getLog(AuthCache.class);
    /**
     * The constructor's switch compares the configured mode against these strings by exact,
     * case-sensitive match.
     */
    private static final String SERVERMODE_CLUSTER = "cluster";
    private static final String SERVERMODE_STANDALONE = "standalone";
    private static final String SERVERMODE_SENTINEL = "sentinel";

    // CCCachedCommands的具体实现
    private static CCCachedCommands authCommand;
    /**
     * Eager singleton: creating it here runs the constructor, so the first use of AuthCache builds
     * the command implementation. Any exception thrown there surfaces as a failure to initialize
     * the class.
     */
    private static final AuthCache authCache = new AuthCache();

    /**
     * 构造函数
     */
    private AuthCache() {
        // 获取集中缓存配置信息
        RedisCacheConnectionConfig config = RedisCacheConnectionConfig.authCache();

        // Host, port and password are read only for the startup log, and each implementation
        // receives the whole config. The password itself is never logged, only whether it is null.
        String host = config.getHost();
        int port = config.getPort();
        String password = config.getPassword();
        String mode = config.getMode();

        switch (mode) {
            case SERVERMODE_CLUSTER:
                authCommand = new CCCachedCompressClusterImpl(config);
                logger.info("AuthCache Redis server: " + host + ":" + port + " (cluster), " +
                        (password == null ? "no password" : "password configured"));
                break;
            case SERVERMODE_STANDALONE:
                authCommand = new CCCachedCompressStandaloneImpl(config);
                logger.info("AuthCache Redis server: " + host + ":" + port + " (standalone), " +
                        (password == null ? "no password" : "password configured"));
                break;
            case SERVERMODE_SENTINEL:
                // Sentinel mode logs the master name and sentinel list in place of host and port.
                String sentinels = config.getSentinels();
                String masterName = config.getMasterName();
                authCommand = new CCCachedCompressSentinelImpl(config);
                logger.info("AuthCache Redis server: master=" + masterName + ", sentinels=" + sentinels + " (sentinel), " +
                        (password == null ? "no password" : "password configured"));
                break;
        }
    }

    /**
     * 单例模式
     */
    public static AuthCache getInstance() {
        return authCache;
    }

    /**
     * 添加缓存
     */
    public boolean add(String key,Object value) {
        long requestChainStart = RequestChainTrace.start();
        // The status starts as "error" and becomes "success" only after the Redis call returns. If
        // the call throws, the finally block still writes a trace marked "error" before the
        // exception propagates.
        String requestChainStatus = "error";
        try {
            // Payload size is logged before the write, so it is recorded even when the write then
            // fails.
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.auth_write, key, value);
            boolean result = authCommand.add(key, value);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("AuthCache.add", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "add", "value", value));
        }
    }

    /**
     * 添加缓存
     */
    public boolean add(String key,Object value,int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.auth_write, key, value);
            boolean result = authCommand.add(key, value, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("AuthCache.add", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "add", "seconds", seconds, "value", value));
        }
    }

    /**
     * 获取缓存
     */
    public Object get(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Object value = null;
        try {
            value = authCommand.get(key);
            // Size is logged after the read because it needs the fetched value. Value starts null,
            // so a miss or a failed read is traced with hit=false.
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.auth_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis("AuthCache.get", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "get", "hit", value != null, "value", value));
        }
    }

    /**
     * 删除缓存
     */
    public boolean remove(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        // Result stays false if remove throws, so the failure trace shows result=false together
        // with status "error".
        boolean result = false;
        try {
            result = authCommand.remove(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("AuthCache.remove", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "remove", "result", result));
        }
    }

    /**
     * 设置Key的过期时间
     */
    public long expire(String key, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0L;
        try {
            result = authCommand.expire(key, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("AuthCache.expire", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "expire", "seconds", seconds, "result", result));
        }
    }

    /**
     * 获取Key的剩余有效期
     *
     * @param key 缓存的key
     */
    public long ttl(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0L;
        try {
            // The remaining lifetime is returned exactly as the implementation reports it, with no
            // conversion here; on failure the trace shows the initial 0.
            result = authCommand.ttl(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("AuthCache.ttl", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "ttl", "ttl", result));
        }
    }
}
