package com.zentario.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.zentario.core.utils.ConfUtil;
import com.zentario.example.Servers;
import com.zentario.example.Settings;

/**
 * The other backends: a Redis cluster, a Redis master watched by a sentinel, and memcached.
 */
public class BackendsTest {

	private static void storesAndReads(CCCachedCommands commands) {
		String key = "test:backend:" + System.nanoTime();
		assertTrue(commands.add(key, Collections.singletonMap("n", 1)));
		assertEquals(Collections.singletonMap("n", 1), commands.get(key));
		assertEquals(1, commands.incr(key + ":counter"));
		assertTrue(commands.remove(key));
		assertNull(commands.get(key));
	}

	@Test
	public void clusterPlainAndCompressed() throws Exception {
		Servers.cluster();
		String[] first = ConfUtil.getCCPropertie("test.redis.cluster.address").split(",")[0].split(":");
		storesAndReads(new CCCachedClusterImpl(first[0], Integer.parseInt(first[1])));
		storesAndReads(new CCCachedCompressClusterImpl(first[0], Integer.parseInt(first[1])));
	}

	@Test
	public void sentinelPlainAndCompressed() throws Exception {
		Servers.sentinel();
		String sentinels = ConfUtil.getCCPropertie("test.redis.sentinels");
		storesAndReads(new CCCachedSentinelImpl("mymaster", sentinels));
		storesAndReads(new CCCachedCompressSentinelImpl(RedisCacheConnectionConfig.sentinel("mymaster", sentinels, null)));
	}

	@Test
	public void memcachedThroughCCCachedOld() throws Exception {
		Servers.memcached();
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
		assertTrue(cache.add(key, "third", 60));
		assertEquals("third", cache.get(key));
		assertTrue(cache.remove(key));
		assertNull(cache.get(key));
		assertTrue(cache.add(key + ":counter", "41"));
		assertEquals(42, cache.incr(key + ":counter"));
	}
}
