/*
 * Runs the same store, read, count and delete checks against a Redis cluster, a sentinel-watched
 * master and memcached. It also checks that timed pushes on the standalone and sentinel pools set
 * their expiry without a second connection. Servers starts each backend before its test.
 */
package com.zentario.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.zentario.core.utils.ConfUtil;
import com.zentario.example.Servers;
import com.zentario.example.Settings;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.util.Pool;

/**
 * The other backends: a Redis cluster, a Redis master watched by a sentinel, and memcached.
 */
public class BackendsTest {

	private static void storesAndReads(CCCachedCommands commands) {
		// nanoTime keeps keys of separate runs apart on a server kept running.
		String key = "test:backend:" + System.nanoTime();
		assertTrue(commands.add(key, Collections.singletonMap("n", 1)));
		assertEquals(Collections.singletonMap("n", 1), commands.get(key));
		// A new counter key starts from nothing, so the first incr gives 1.
		assertEquals(1, commands.incr(key + ":counter"));
		assertTrue(commands.remove(key));
		assertNull(commands.get(key));
	}

	/**
	 * With a pool of one connection, a timed push sets its expiry on the connection it holds.
	 */
	private static void timedPushesUseOneConnection(Pool<Jedis> pool, CCCachedCommands commands) {
		// With one connection and a two-second wait, a push that borrowed a second connection for
		// its expiry would block on the one it holds and fail after two seconds.
		pool.setMaxTotal(1);
		pool.setMaxWait(Duration.ofSeconds(2));
		String key = "test:backend:push:" + System.nanoTime();
		assertEquals(Long.valueOf(1), commands.rpush(key, Collections.<Object>singletonList("a"), 60));
		assertEquals(Long.valueOf(1), commands.rpushListMap(key + ":maps", Collections.<Map>singletonList(Collections.singletonMap("n", 1)), 60));
		// A positive ttl on both keys shows the 60-second expiry was set.
		assertTrue(commands.ttl(key) > 0 && commands.ttl(key + ":maps") > 0);
	}

	@Test
	public void standaloneTimedPushes() throws Exception {
		Servers.standalone();
		String[] address = ConfUtil.getCCPropertie("com.zentario.cccache.server.address").split(":");
		// The pool field is read directly, which this test can do from the same package.
		CCCachedStandaloneImpl plain = new CCCachedStandaloneImpl(address[0], Integer.parseInt(address[1]));
		timedPushesUseOneConnection(plain.jedisPool, plain);
		CCCachedCompressStandaloneImpl compressed = new CCCachedCompressStandaloneImpl(address[0], Integer.parseInt(address[1]));
		timedPushesUseOneConnection(compressed.jedisPool, compressed);
	}

	@Test
	public void clusterPlainAndCompressed() throws Exception {
		Servers.cluster();
		// Only the first node of the comma-separated list is given; the cluster client finds the
		// rest.
		String[] first = ConfUtil.getCCPropertie("test.redis.cluster.address").split(",")[0].split(":");
		storesAndReads(new CCCachedClusterImpl(first[0], Integer.parseInt(first[1])));
		storesAndReads(new CCCachedCompressClusterImpl(first[0], Integer.parseInt(first[1])));
	}

	@Test
	public void sentinelPlainAndCompressed() throws Exception {
		Servers.sentinel();
		String sentinels = ConfUtil.getCCPropertie("test.redis.sentinels");
		CCCachedSentinelImpl plain = new CCCachedSentinelImpl("mymaster", sentinels);
		storesAndReads(plain);
		timedPushesUseOneConnection(plain.jedisSentinelPool, plain);
		CCCachedCompressSentinelImpl compressed = new CCCachedCompressSentinelImpl(RedisCacheConnectionConfig.sentinel("mymaster", sentinels, null));
		storesAndReads(compressed);
		timedPushesUseOneConnection(compressed.jedisSentinelPool, compressed);
	}

	@Test
	public void memcachedThroughCCCachedOld() throws Exception {
		Servers.memcached();
		// CCCachedOld reads the server address when constructed, so the setting is restored right
		// after, even if construction fails.
		Settings settings = new Settings();
		settings.set("com.zentario.cccache.server.address", ConfUtil.getCCPropertie("test.memcached.address"));
		CCCachedOld cache;
		try {
			cache = new CCCachedOld();
		} finally {
			settings.restore();
		}
		String key = "test:memcached:" + System.nanoTime();
		assertTrue(cache.add(key, "first"));
		assertEquals("first", cache.get(key));
		assertTrue(cache.replace(key, "second", 60));
		assertEquals("second", cache.getNoWrap(key));
		// An add with an expiry over an existing key succeeds and overwrites the value here.
		assertTrue(cache.add(key, "third", 60));
		assertEquals("third", cache.get(key));
		assertTrue(cache.remove(key));
		assertNull(cache.get(key));
		// The counter is stored as the text 41, and memcached increments decimal text in place,
		// giving 42.
		assertTrue(cache.add(key + ":counter", "41"));
		assertEquals(42, cache.incr(key + ":counter"));
	}
}
