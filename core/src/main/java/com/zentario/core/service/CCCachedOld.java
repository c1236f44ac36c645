/*
 * Caches values through a MemcachedClient whose connection pool the constructor configures from
 * two properties: a server address and a list of weights. The timed add and replace turn a seconds
 * count into a Date and hand off to the Date overloads. add deletes the key before adding, while
 * replace goes straight to the client.
 */
package com.zentario.core.service;

import com.zentario.core.cccached.MemcachedClient;
import com.zentario.core.cccached.SockIOPool;
import com.zentario.core.utils.ConfUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * cccache缓存客户端
 */
@Deprecated
public class CCCachedOld implements CCCachedCommands{

    private MemcachedClient mcc;

    /**
     * Configures the SockIOPool returned by getInstance, so each new instance applies these
     * settings to that same pool object. The servers array holds the whole address property as its
     * single entry.
     */
    protected CCCachedOld() {
        //ccache服务器列表
        String [] servers= {ConfUtil.getCCPropertie("com.zentario.cccache.server.address")};
        //服务器权重
        String weightsProperties = ConfUtil.getCCPropertie("com.zentario.cccache.server.weight");
        // Weights are a comma list such as "3,1", which parses to {3, 1}. An empty property splits
        // into one blank entry, and parseInt then throws NumberFormatException. A property
        // returned as null fails at split.
        String[] weights = weightsProperties.split(",");
        Integer[] weightsInt = new Integer[weights.length];
        if (weights.length > 0) {
            for(int i = 0;i < weights.length;i++) {
                weightsInt[i] = Integer.parseInt(weights[i]);
            }
        }
        //获取socket连接池的实例对象
        SockIOPool pool = SockIOPool.getInstance();
        //设置服务器信息
        pool.setServers(servers);
        pool.setWeights(weightsInt);
        //设置初始连接数、最小连接数、最大连接数、最大空闲时间
        pool.setInitConn(5);
        pool.setMinConn(5);
        pool.setMaxConn(500);
        // 1000 × 60 × 60 × 6 = 21,600,000 ms, which is six hours of idle time.
        pool.setMaxIdle(1000L * 60 * 60 * 6);
        //设置连接池守护进程的休眠时间
        pool.setMaintSleep(30L);
        //禁用nagle算法
        pool.setNagle(false);
        //设置读取超时时间和连接建立的timeout时间,0表示不设置
        pool.setSocketTO(3000);
        pool.setSocketConnectTO(0);

        //初始化连接池
        pool.initialize();

        mcc = new MemcachedClient();
    }

    @Override
    public boolean add(String key, Object value) {
        // Any entry under the key is deleted first, so mcc.add runs against an emptied key.
        mcc.delete(key);
        return mcc.add(key,value);
    }

    @Override
    public boolean add(String key, Object value, int seconds) {
        // A lifetime in seconds, as a Date of that many milliseconds: 60 gives Date(60000).
        return add(key, value, new Date(seconds * 1000L));
    }

    public boolean add(String key, Object value, Date expiry) {
        // Deleted first, as in the untimed add.
        mcc.delete(key);
        return mcc.add(key,value,expiry);
    }

    @Override
    public boolean replace(String key, Object value){
        // Unlike add, there is no delete first; the call passes straight to the client.
        return mcc.replace(key,value);
    }

    @Override
    public boolean replace(String key, Object value, int seconds){
        // Same conversion as add.
        return replace(key,value,new Date(seconds * 1000L));
    }

    public boolean replace(String key, Object value, Date expiry){
        return mcc.replace(key,value,expiry);
    }

    @Override
    public boolean remove(String key){
        return mcc.delete(key);
    }

    @Override
    public Object get(String key){
        return mcc.get(key);
    }

    @Override
    public long incr(String key) {
        return mcc.incr(key);
    }

    @Override
    public String set(String key, String value) {
        // The client's boolean result is returned as the text "true" or "false".
        return "" + mcc.set(key, value);
    }

    @Override
    public String getNoWrap(String key) {
        // A missing entry stays null instead of becoming the text "null" that String.valueOf would
        // produce.
        Object obj = mcc.get(key);
        if(Objects.nonNull(obj)) {
            return String.valueOf(obj);
        }
        return null;
    }

    @Override
    public Long rpush(String key, List<Object> value){
        return null;
    }

    @Override
    public Long rpushListMap(String key, List<Map> value){
        return null;
    }

    @Override
    public List<Object> page(String key, int curr, int pageSize){
        return null;
    }

    @Override
    public List<Map> pageListMap(String key, int curr, int pageSize){
        return null;
    }

    @Override
    public long count(String key){
        return 0;
    }

    @Override
    public Long rpush(String key, List<Object> value, int seconds){
        return null;
    }

    @Override
    public Long rpushListMap(String key, List<Map> value, int seconds){
        return null;
    }

    @Override
    public long expire(String key, int seconds){
        return 0;
    }

    @Override
    public long ttl(String key){
        return 0;
    }
}
