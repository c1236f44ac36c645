/*
 * Keeps compiled tenant classes in a Redis chosen once by the mode of the redisDB connection
 * settings, and logs each read and write through the size log.
 */
package com.zentario.database.redis;

import com.zentario.core.service.CCCachedClusterImpl;
import com.zentario.core.service.CCCachedCommands;
import com.zentario.core.service.CCCachedSentinelImpl;
import com.zentario.core.service.CCCachedStandaloneImpl;
import com.zentario.core.service.RedisCacheConnectionConfig;
import com.zentario.core.service.RedisOperatorTypeEnum;
import com.zentario.core.service.RedisSizeLoggerService;

/**
 * The persistent store of compiled tenant classes, on its own Redis (settings under
 * com.zentario.redisdb.server).
 */
public class RedisDB {

    private static CCCachedCommands commands;
    /**
     * Its constructor assigns commands, so commands must never get an initializer after this line.
     */
    private static final RedisDB redisDB = new RedisDB();

    /**
     * Runs during class initialization, so an exception here surfaces as
     * ExceptionInInitializerError on first use of RedisDB and as NoClassDefFoundError on later
     * uses.
     */
    private RedisDB() {
        RedisCacheConnectionConfig config = RedisCacheConnectionConfig.redisDB();
        // Cluster and sentinel modes get their own implementations; any other mode falls to a
        // single standalone server.
        switch (config.getMode()) {
            case RedisCacheConnectionConfig.SERVERMODE_CLUSTER:
                commands = new CCCachedClusterImpl(config);
                break;
            case RedisCacheConnectionConfig.SERVERMODE_SENTINEL:
                commands = new CCCachedSentinelImpl(config);
                break;
            default:
                commands = new CCCachedStandaloneImpl(config);
                break;
        }
    }

    public static RedisDB getInstance() {
        return redisDB;
    }

    public Object get(String key) {
        Object value = commands.get(key);
        // Logged after the read so the size log sees the value found, which is null on a miss.
        RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.persistence_read, key, value);
        return value;
    }

    public boolean add(String key, Object value) {
        // Logged before the write, so a failing add is logged too.
        RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.persistence_write, key, value);
        return commands.add(key, value);
    }
}
