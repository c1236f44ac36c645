/*
 * Passes each cache call straight to one Memcached-Java-Client instance and returns its result
 * unchanged. The client uses the library's default pool, so SockIOPool must be given servers and
 * initialized before these calls can reach a server.
 */
package com.zentario.core.cccached;

import java.util.Date;

import com.whalin.MemCached.MemCachedClient;

/**
 * The memcached client, handed on to the Memcached-Java-Client over the default SockIOPool.
 */
public class MemcachedClient {

	private final MemCachedClient client = new MemCachedClient();

	public boolean add(String key, Object value) {
		// Memcached add stores only when the key is absent, and replace stores only when it is
		// present.
		return client.add(key, value);
	}

	public boolean add(String key, Object value, Date expiry) {
		return client.add(key, value, expiry);
	}

	public boolean replace(String key, Object value) {
		return client.replace(key, value);
	}

	public boolean replace(String key, Object value, Date expiry) {
		return client.replace(key, value, expiry);
	}

	public boolean set(String key, Object value) {
		return client.set(key, value);
	}

	public Object get(String key) {
		return client.get(key);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}

	public long incr(String key) {
		return client.incr(key);
	}
}
