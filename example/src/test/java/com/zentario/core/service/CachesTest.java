package com.zentario.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zentario.core.utils.ConfUtil;
import com.zentario.example.Servers;
import com.zentario.example.Settings;
import com.zentario.stubs.LogServerStandIn;

import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.SslOptions;
import redis.clients.jedis.SslVerifyMode;

/**
 * On the standalone Redis: the three caches, the size log, the start-up values and
 * the TLS settings.
 */
public class CachesTest {

	private final Settings settings = new Settings();

	@BeforeClass
	public static void servers() throws Exception {
		Servers.standalone();
	}

	@After
	public void restore() {
		settings.restore();
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	/**
	 * Five items, so pages of three give a full first page and a short second one.
	 */
	private static final List<Object> FIVE = Arrays.asList("a", "b", "c", "d", "e");

	@Test
	public void ccCachedStoresReadsAndPages() {
		CCCached cache = CCCached.getInstance();
		String key = "test:cccached:" + System.nanoTime();
		assertTrue(cache.add(key, map("n", 1)));
		assertEquals(map("n", 1), cache.get(key));
		assertTrue(cache.replace(key, map("n", 2), 60));
		assertEquals(map("n", 2), cache.get(key));
		// Replacing with 60 seconds puts the ttl between 1 and 60.
		assertTrue(cache.ttl(key) > 0 && cache.ttl(key) <= 60);
		// expire answers 1 when the key exists and its expiry was set.
		assertEquals(1, cache.expire(key, 120));
		assertTrue(cache.ttl(key) > 60);
		assertTrue(cache.remove(key));
		assertNull(cache.get(key));
		// A Date 120 seconds ahead gives a ttl above 60 and at most 120.
		assertTrue(cache.add(key, map("n", 3), new Date(System.currentTimeMillis() + 120_000)));
		assertTrue(cache.ttl(key) > 60 && cache.ttl(key) <= 120);

		assertEquals(1, cache.incr(key + ":counter"));
		assertEquals(2, cache.incr(key + ":counter"));
		// set returns the Redis reply text.
		assertEquals("OK", cache.set(key + ":text", "plain"));

		assertEquals(Long.valueOf(5), cache.rpush(key + ":list", FIVE));
		// Pages count from 1: page 1 of size 3 holds items 0 to 2, and page 2 holds items 3 and 4,
		// which is all that is left.
		assertEquals(Arrays.asList("a", "b", "c"), cache.page(key + ":list", 1, 3));
		assertEquals(Arrays.asList("d", "e"), cache.page(key + ":list", 2, 3));
		assertEquals(5, cache.count(key + ":list"));
		List<Map> maps = Arrays.asList(map("i", 1), map("i", 2), map("i", 3));
		assertEquals(Long.valueOf(3), cache.rpushListMap(key + ":maps", maps, 60));
		// Page 2 of size 2 starts at item 2, the only one left of three.
		assertEquals(maps.subList(2, 3), cache.pageListMap(key + ":maps", 2, 2));
		assertTrue(cache.ttl(key + ":maps") > 0);
	}

	@Test
	public void ccCachedCompressStoresReadsAndPages() {
		CCCachedCompress cache = CCCachedCompress.getInstance();
		String key = "test:compress:" + System.nanoTime();
		assertTrue(cache.add(key, map("n", 1)));
		assertEquals(map("n", 1), cache.get(key));
		assertTrue(cache.replace(key, map("n", 2), 60));
		assertEquals(map("n", 2), cache.get(key));
		assertTrue(cache.ttl(key) > 0 && cache.ttl(key) <= 60);
		assertEquals(1, cache.expire(key, 120));
		assertTrue(cache.ttl(key) > 60);
		assertTrue(cache.remove(key));
		assertNull(cache.get(key));

		assertEquals(1, cache.incr(key + ":counter"));
		// The counter is kept as plain text, so getNoWrap returns the string 1 rather than a
		// number.
		assertEquals("1", cache.getNoWrap(key + ":counter"));
		assertEquals("OK", cache.set(key + ":text", "plain"));
		assertEquals("plain", cache.getNoWrap(key + ":text"));

		assertEquals(Long.valueOf(5), cache.rpush(key + ":list", FIVE, 60));
		assertEquals(Arrays.asList("a", "b", "c"), cache.page(key + ":list", 1, 3));
		assertEquals(Arrays.asList("d", "e"), cache.page(key + ":list", 2, 3));
		assertEquals(5, cache.count(key + ":list"));
		List<Map> maps = Arrays.asList(map("i", 1), map("i", 2), map("i", 3));
		assertEquals(Long.valueOf(3), cache.rpushListMap(key + ":maps", maps));
		assertEquals(maps.subList(0, 2), cache.pageListMap(key + ":maps", 1, 2));
	}

	@Test
	public void signInKeysGoToTheAuthCache() {
		// Keys ending in :ccws are session keys; CCCached and CCCachedCompress both reach
		// AuthCache for them, whichever one sets, reads, extends or removes.
		String key = "test:session:" + System.nanoTime() + ":ccws";
		assertTrue(CCCached.getInstance().add(key, map("user", "ann"), 60));
		assertEquals(map("user", "ann"), AuthCache.getInstance().get(key));
		assertEquals(map("user", "ann"), CCCached.getInstance().get(key));
		assertTrue(AuthCache.getInstance().ttl(key) > 0);
		assertEquals(1, CCCachedCompress.getInstance().expire(key, 300));
		assertTrue(AuthCache.getInstance().ttl(key) > 60);
		assertTrue(CCCached.getInstance().remove(key));
		assertNull(AuthCache.getInstance().get(key));
		// A second remove finds nothing and returns false.
		assertFalse(AuthCache.getInstance().remove(key));
	}

	@Test
	public void sizeLogPostsEachWriteToTheLogServer() throws Exception {
		// The size log posts only while this setting is on.
		settings.set("com.zentario.redis.log.open", "true");
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		int port = Integer.parseInt(ConfUtil.getCCPropertie("com.zentario.log.address").replaceAll(".*:", ""));
		HttpServer logServer = LogServerStandIn.start(port, new PrintStream(received, true, "UTF-8"));
		try {
			String key = "test:sized:" + System.nanoTime();
			CCCached.getInstance().set(key, "héllo");
			// The post arrives asynchronously, so this waits up to 100 times 50 ms, 5 seconds, for
			// the key to show up.
			for (int i = 0; i < 100 && !received.toString("UTF-8").contains(key); i++) {
				Thread.sleep(50);
			}
			// The whole body is parsed as one JSON object, so the test expects exactly one posted
			// line.
			Map<?, ?> line = new com.google.gson.Gson().fromJson(received.toString("UTF-8").trim(), Map.class);
			assertEquals("cached_write", line.get("operation"));
			assertEquals(key, line.get("key"));
			// Size is in UTF-8 bytes: héllo has five characters but é takes two bytes, giving 6;
			// Gson reads JSON numbers as Double.
			assertEquals(6.0, line.get("size"));
			// The code comes from the configuration centre's settings, not from the cache call.
			assertEquals("from-config-centre", line.get("cccode"));
		} finally {
			logServer.stop(0);
		}
	}

	@Test
	public void initPutsTheApplicationVersionInTheCache() {
		InitZentaRio.init();
		assertEquals(ConfUtil.getCCPropertie("com.zentario.app.version"), CCCached.getInstance().get("ZENTARIO_APPLICATION_VERSION"));
	}

	/** Jedis keeps the verify mode to itself until it opens a connection. */
	private static Object verifyMode(JedisClientConfig config) throws Exception {
		// The field is private in SslOptions, so reflection reads it.
		Field field = SslOptions.class.getDeclaredField("sslVerifyMode");
		field.setAccessible(true);
		return field.get(config.getSslOptions());
	}

	@Test
	public void tlsSettingsTurnSslOnWithTheVerifyMode() throws Exception {
		// SSL is off unless ssl.enabled is set.
		assertFalse(RedisJedisClientConfigFactory.redisConfig(RedisCacheConnectionConfig.ccache()).isSsl());
		settings.set("com.zentario.cccache.server.ssl.enabled", "true");
		assertTrue(RedisJedisClientConfigFactory.redisConfig(RedisCacheConnectionConfig.ccache()).isSsl());
		// The verify mode is trimmed and uppercased, so " Insecure " becomes INSECURE.
		settings.set("com.zentario.cccache.server.ssl.verifyMode", " Insecure ");
		JedisClientConfig insecure = RedisJedisClientConfigFactory.redisConfig(RedisCacheConnectionConfig.ccache());
		assertTrue(insecure.isSsl());
		assertEquals(SslVerifyMode.INSECURE, verifyMode(insecure));

		settings.set("com.zentario.cccache.server.ssl.verifyMode", "sloppy");
		try {
			// An unknown mode fails with IllegalArgumentException naming the uppercased value,
			// here SLOPPY.
			RedisJedisClientConfigFactory.redisConfig(RedisCacheConnectionConfig.ccache());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("SLOPPY"));
		}
	}
}
