/*
 * Sets up the memcached connection pool by passing each setting to the library's default pool. The
 * settings are made first and initialize is called last, after which the pool opens its
 * connections.
 */
package com.zentario.core.cccached;

/**
 * The memcached connection pool, handed on to the Memcached-Java-Client's default pool.
 */
public class SockIOPool {

	private final com.whalin.MemCached.SockIOPool pool;

	private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
		this.pool = pool;
	}

	public static SockIOPool getInstance() {
		// Each call returns a new wrapper, but every wrapper passes to the same default pool, so
		// settings made through any of them land on one pool.
		return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setWeights(Integer[] weights) {
		pool.setWeights(weights);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	/**
	 * Milliseconds; the client keeps an int, which holds up to about 24 days.
	 */
	public void setMaxIdle(long maxIdle) {
		pool.setMaxIdle((int) maxIdle);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void initialize() {
		pool.initialize();
	}
}
