/*
 * Forwards cache operations to one backend chosen at class initialization from the configured
 * mode: Redis cluster, standalone or sentinel, or a memcached-compatible implementation. Keys
 * ending in "ccws" go to the AuthCache singleton instead, for add, set, expire, ttl, get and
 * remove. Of these, get and remove fall back to the general backend when AuthCache yields null or
 * false. Each method times its call and writes a trace in a finally block, which is skipped when
 * AuthCache has already traced the call. List, paging, counting and increment calls never take the
 * ccws route.
 */
package com.zentario.core.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 应用服务器缓存服务访问类,兼容memcached
 */
@Deprecated
public class CCCached {
    //Redis服务模式
    private static final String SERVERMODE_CLUSTER = "cluster";
    /**
     * The constructor matches these with mode.equals in an if-else chain, exactly and
     * case-sensitively, so mode must be non-null.
     */
    private static final String SERVERMODE_STANDALONE = "standalone";
	private static final String SERVERMODE_MEMCACHED = "memcached";
	private static final String SERVERMODE_SENTINEL = "sentinel";

    // CCCachedCommands的具体实现
    private static CCCachedCommands cachedCommands;
    /**
     * Eager singleton: constructing it during class initialization is what assigns cachedCommands,
     * which has no initializer of its own that could overwrite it.
     */
    private static CCCached ccCached = new CCCached();
    /**
     * This is an instance field, so it is initialized before the constructor body runs and is
     * ready for the startup log.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * 构造函数
     */
    private CCCached() {
        // 获取集中缓存配置信息
        RedisCacheConnectionConfig config = RedisCacheConnectionConfig.ccache();

        // These values feed only the log lines. Every Redis implementation receives the whole
        // config.
        String host = config.getHost();
        int port = config.getPort();
        String password = config.getPassword();
        String mode = config.getMode();

        if (mode.equals(SERVERMODE_CLUSTER)) {
            cachedCommands = new CCCachedClusterImpl(config);
            logger.info("CCCached Redis server: " + host + ":" + port + " (cluster), "+
                    (password == null ? "no password" : "password configured"));
        } else if (mode.equals(SERVERMODE_STANDALONE)) {
            cachedCommands = new CCCachedStandaloneImpl(config);
            logger.info("CCCached Redis server: " + host + ":" + port + " (standalone), "+
                    (password == null ? "no password" : "password configured"));
        } else if (mode.equals(SERVERMODE_MEMCACHED)){
            // The memcached-compatible implementation is built without the config, and its log
            // line leaves out the password status.
            cachedCommands = new CCCachedOld();
            logger.info("CCCached server: " + host + ":" + port + " (memcached compatible mode)");
        } else if (mode.equals(SERVERMODE_SENTINEL)) {
            String sentinels = config.getSentinels();
            String masterName = config.getMasterName();
            cachedCommands = new CCCachedSentinelImpl(config);
            logger.info("CCCached Redis server: master=" + masterName + ", sentinels=" + sentinels + " (sentinel), "+
                    (password == null ? "no password" : "password configured"));
        }
    }

    /**
     * 单例模式
     */
    public static CCCached getInstance() {
        return ccCached;
    }

    /**
     * 添加缓存
     */
    public boolean add(String key,Object value) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        // Set when AuthCache handles the call, because AuthCache writes its own trace. The finally
        // block checks this flag so that one operation is not traced twice.
        boolean requestChainLoggedByDelegate = false;
        try {
            // The suffix check is case-sensitive and needs a non-null key. A key such as
            // "abc_ccws" goes only to AuthCache and is never written to cachedCommands.
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                boolean result = authCache.add(key, value);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return result;
            }
            // Size logging here covers only the general backend. Routed writes are size-logged
            // inside AuthCache as auth writes.
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            boolean result = cachedCommands.add(key, value);
            // The status is set only after the backend returns, so an exception leaves "error" in
            // the trace written by the finally block.
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.add", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "add", "value", value));
            }
        }
    }

    /**
     * 添加缓存
     */
    public boolean add(String key,Object value,int seconds){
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
            }
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            boolean result = cachedCommands.add(key, value, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.add", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "add", "seconds", seconds, "value", value));
            }
        }
    }

    /**
     * 添加缓存
     */
    @Deprecated
    public boolean add(String key, Object value, Date expiry) {
        // As memcached reads it: up to 30 days a Date is a lifetime, past that the moment it ends.
        long millis = expiry.getTime() > 2592000000L ? expiry.getTime() - System.currentTimeMillis() : expiry.getTime();
        // Example: new Date(3600000) is under the threshold, so millis is 3,600,000 and seconds is
        // 3600. A Date 90,500 ms in the future gives 90, because the division truncates.
        int seconds = (int) (millis / 1000);     // Redis 过期时间只支持精确到秒
        // This branch hands ccws keys to AuthCache directly, the same way the int-seconds overload
        // would, so no CCCached trace is written for them.
        if (key.endsWith("ccws")) {
            printLog();
            AuthCache authCache = AuthCache.getInstance();
            return authCache.add(key, value, seconds);
        }
        // Non-ccws keys go through the int-seconds overload, which adds the trace and size logging
        // that this overload lacks.
        return add(key, value, seconds);
    }

    /**
     * 获取缓存
     */
	public Object get(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        Object value = null;
        try {
            if (key.endsWith("ccws")) {
                AuthCache authCache = AuthCache.getInstance();
                Object obj = authCache.get(key);
                // A null from AuthCache counts as a miss, not an answer. The key is then looked up
                // in the general backend, so a ccws key held only there is still returned.
                // AuthCache traces its miss and this method traces the fallback, which gives two
                // trace entries.
                if (obj != null) {
                    requestChainLoggedByDelegate = true;
                    requestChainStatus = "success";
                    return obj;
                }
            }
            // Reached for every non-ccws key and for ccws keys that AuthCache did not hold. The
            // size log labels this a cached read even in the fallback case.
            value = cachedCommands.get(key);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.get", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "get", "hit", value != null, "value", value));
            }
        }
    }

    /**
     * 更新缓存
     */
    public boolean replace(String key, Object value) {
    	// replace adds no existence check of its own: it runs add with the same arguments,
    	// including the ccws routing.
    	return add(key, value);
    }

    /**
     * 更新缓存
     */
    public boolean replace(String key, Object value, int seconds) {
    	return add(key, value, seconds);
    }

    /**
     * 更新缓存
     */
    @Deprecated
    public boolean replace(String key, Object value, Date expiry) {
    	// Delegates to the Date overload of add, so the same 30-day rule and second truncation
    	// apply.
    	return add(key, value, expiry);
    }

    /**
     * 删除缓存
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
                // Only a true result from AuthCache ends the call. A false result leads to a
                // remove on the general backend as well, and that outcome is returned.
                if (isSuccess) {
                    requestChainLoggedByDelegate = true;
                    requestChainStatus = "success";
                    return true;
                }
            }
            // Result is assigned only here, so the trace after a ccws fallback reports the general
            // backend's outcome.
            result = cachedCommands.remove(key);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.remove", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "remove", "result", result));
            }
        }
	}

    /**
     * 为一个key的原子自增+1
     *
     * @param key 缓存的key
     */
	public long incr(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0L;
        try {
            // incr has no ccws branch, so even keys ending in "ccws" are incremented in the
            // general backend.
            result = cachedCommands.incr(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.incr", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "incr", "result", result));
        }
    }

	/**
	 * For a ccws key, set stores the value through AuthCache.add and returns "OK" whatever that
	 * add returns. Other keys return the backend's reply string.
	 */
	public String set(String key,String value){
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
            }
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            String result = cachedCommands.set(key, value);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.set", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "set", "value", value));
            }
        }
	}

    /**
     * 向list尾部添加数据
     * @param value 保存的值
     */
    public Long rpush(String key, List<Object> value){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;
        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            // rpush, page, their ListMap variants and count do no ccws routing. Their traces
            // record list sizes, with 0 for a null list, and not the elements.
            result = cachedCommands.rpush(key, value);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.rpush", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "rpush", "listSize", value == null ? 0 : value.size(), "result", result));
        }
    }


    /**
     * 分页
     * @param curr 当前页
     * @param pageSize 页面大小
     * @return 元素列表
     */
    public List<Object> page(String key,int curr,int pageSize){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        List<Object> value = null;
        try {
            // curr and pageSize pass through unchanged; the backend decides how a page maps to
            // list positions.
            value = cachedCommands.page(key, curr, pageSize);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis("CCCached.page", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "page", "curr", curr, "pageSize", pageSize, "resultSize", value == null ? 0 : value.size()));
        }
    }

    /**
     * 向list尾部添加数据
     * @param value 保存的值
     */
    public Long rpushListMap(String key, List<Map> value){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;
        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            result = cachedCommands.rpushListMap(key, value);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.rpushListMap", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "rpushListMap", "listSize", value == null ? 0 : value.size(), "result", result));
        }
    }


    /**
     * 分页
     * @param curr 当前页
     * @param pageSize 页面大小
     * @return 元素列表
     */
    public List<Map> pageListMap(String key,int curr,int pageSize){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        List<Map> value = null;
        try {
            value = cachedCommands.pageListMap(key, curr, pageSize);
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_read, key, value);
            requestChainStatus = "success";
            return value;
        } finally {
            RequestChainTrace.logRedis("CCCached.pageListMap", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "pageListMap", "curr", curr, "pageSize", pageSize, "resultSize", value == null ? 0 : value.size()));
        }
    }

    /**
     * 返回key对应的总数
     */
    public long count(String key){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        long result = 0L;
        try {
            result = cachedCommands.count(key);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.count", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "count", "result", result));
        }
    }

    /**
     * 向redis里添加数据，并设置过期时间
     */
    public Long rpush(String key, List<Object> value, int seconds){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;
        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            // This overload passes the lifetime to the backend together with the push, and the
            // trace records it next to the list size.
            result = cachedCommands.rpush(key, value, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.rpush", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "rpush", "listSize", value == null ? 0 : value.size(), "seconds", seconds, "result", result));
        }
    }

    /**
     * 向redis里添加数据，并设置过期时间
     */
    public Long rpushListMap(String key, List<Map> value, int seconds){
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        Long result = null;
        try {
            RedisSizeLoggerService.logRedisOperation(RedisOperatorTypeEnum.cached_write, key, value);
            result = cachedCommands.rpushListMap(key, value, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            RequestChainTrace.logRedis("CCCached.rpushListMap", key, requestChainStart, requestChainStatus, null,
                    RequestChainTrace.redisRemark(key, "op", "rpushListMap", "listSize", value == null ? 0 : value.size(), "seconds", seconds, "result", result));
        }
    }

    /**
	 * 设置Key的过期时间
	 */
    public long expire(String key, int seconds) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        long result = 0L;
        try {
            if (key.endsWith("ccws")) {
                printLog();
                AuthCache authCache = AuthCache.getInstance();
                // The AuthCache result is returned as is, with no fallback to the general backend,
                // unlike get and remove.
                long authResult = authCache.expire(key, seconds);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return authResult;
            }
            result = cachedCommands.expire(key, seconds);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.expire", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "expire", "seconds", seconds, "result", result));
            }
        }
    }

    /**
     * 获取Key的剩余有效期
     * @param key 缓存的key
     */
    public long ttl(String key) {
        long requestChainStart = RequestChainTrace.start();
        String requestChainStatus = "error";
        boolean requestChainLoggedByDelegate = false;
        long result = 0L;
        try {
            // As with expire, the TTL of a ccws key comes only from AuthCache, with no fallback.
            if (key.endsWith("ccws")) {
                AuthCache authCache = AuthCache.getInstance();
                long authResult = authCache.ttl(key);
                requestChainLoggedByDelegate = true;
                requestChainStatus = "success";
                return authResult;
            }
            result = cachedCommands.ttl(key);
            requestChainStatus = "success";
            return result;
        } finally {
            if (!requestChainLoggedByDelegate) {
                RequestChainTrace.logRedis("CCCached.ttl", key, requestChainStart, requestChainStatus, null,
                        RequestChainTrace.redisRemark(key, "op", "ttl", "ttl", result));
            }
        }
    }

    /**
     * Logs at WARNING on each routed add, set and expire call, recommending direct use of
     * AuthCache. get, remove and ttl route without this warning.
     */
    private void printLog() {
        logger.warning("通过CCCached类进行登录状态缓存操作，建议直接使用AuthCache");
    }
}
