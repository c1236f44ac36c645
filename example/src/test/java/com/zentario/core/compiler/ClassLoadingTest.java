/*
 * Tests where the tenant class loaders find class bytes: compiled class files on the classpath,
 * the Redis store, CCCached or the setup service. They also cover how the define, cold and mount
 * load modes choose and reuse loaders. Each test compiles real tenant code against the standalone
 * Redis and deletes or moves class files to force the next source. The After step restores
 * settings and drops cached loaders, so no test sees another's state.
 */
package com.zentario.core.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.g3cloud.common.UserInfo;
import com.sun.net.httpserver.HttpServer;
import com.zentario.core.cls.fag.FagInvoker;
import com.zentario.core.service.CCCached;
import com.zentario.core.trigger.CCInvoker;
import com.zentario.core.trigger.TriggerFunction2;
import com.zentario.core.trigger.TriggerInvoker;
import com.zentario.core.utils.ConfUtil;
import com.zentario.database.redis.RedisDB;
import com.zentario.example.Servers;
import com.zentario.example.Settings;
import com.zentario.stubs.SetupServiceStandIn;

/**
 * Class bytes from the class file, the store, CCCached or the setup service; the loader
 * modes.
 */
public class ClassLoadingTest {

	/**
	 * The classpath root where compiled tenant classes are written, so class files can be checked,
	 * deleted or moved.
	 */
	private static final String CCPATH = CCInvoker.class.getClassLoader().getResource("").getPath();

	private final Settings settings = new Settings();

	@BeforeClass
	public static void servers() throws Exception {
		Servers.standalone();
	}

	@After
	public void restore() {
		settings.restore();
		// Drops cached execute loaders so a loader kept in mount mode does not carry into the next
		// test.
		ClassLoaderImplForCls.releaseAllExecuteInstances();
	}

	private static File classFile(String className) {
		return new File(CCPATH, className.replace('.', '/') + ".class");
	}

	/**
	 * Compiles a fag class with the skip-cache settings on, so that the store is left untouched. The
	 * name gets a suffix of this run's, since a Redis kept running keeps what earlier runs stored.
	 */
	private String compileUnstored(String dbIndex, String baseName) throws Exception {
		String name = baseName + System.currentTimeMillis();
		settings.set("com.zentario.compile.skipcache", "true");
		settings.set("com.zentario.tomcat.url", "http://127.0.0.1:18080");
		new FagInvoker().newFunction(new UserInfo(dbIndex, "ann", "Ann"), name, "public class " + name + " {}");
		// Switched back before returning so compiles later in the same test store their classes
		// again.
		settings.set("com.zentario.compile.skipcache", "false");
		// The fag package puts dbIndex after C, e.g. dbIndex 22 and name Moved plus the run's
		// millis give com.zentario.core.fag.C22.Moved followed by those digits.
		return "com.zentario.core.fag.C" + dbIndex + "." + name;
	}

	@Test
	public void executeLoaderReadsTheStoreOnceTheClassFileIsGone() throws Exception {
		UserInfo user = new UserInfo("21", "ann", "Ann");
		new TriggerInvoker().newFunction(user, "Stored", "record_new.put(\"stored\", true);", "2");
		String name = "com.zentario.core.trigger.C21.Stored";
		// With the class file gone, the execute loader can only get the bytes from the store,
		// where the compile put them.
		assertTrue(classFile(name).delete());

		Class<?> loaded = ClassLoaderImplForCls.getExecuteInstance("21", CCPATH, null).loadClass(name);
		TriggerFunction2 trigger = (TriggerFunction2) loaded.getConstructor(UserInfo.class).newInstance(user);
		assertEquals(true, ((Map) trigger.doTrigger(null, new HashMap()).get("record_new")).get("stored"));
	}

	@Test
	public void skipCacheSettingsLeaveTheStoreUntouched() throws Exception {
		String name = compileUnstored("22", "Unstored");
		assertTrue(classFile(name).isFile());
		assertNull(RedisDB.getInstance().get(name));
	}

	@Test
	public void classOnlyInCCCachedIsMovedToTheStore() throws Exception {
		String name = compileUnstored("22", "Moved");
		// The class now exists as a file and in CCCached; deleting the file leaves CCCached as the
		// only source.
		CCCached.getInstance().add(name, Files.readAllBytes(classFile(name).toPath()));
		assertTrue(classFile(name).delete());

		assertEquals(name, ClassLoaderImplForCls.getExecuteInstance("22", CCPATH, null).loadClass(name).getName());
		// Loading copies the bytes into the store and removes them from CCCached.
		assertNotNull(RedisDB.getInstance().get(name));
		assertNull(CCCached.getInstance().get(name));
	}

	@Test
	public void setupServiceSuppliesAClassFoundNowhere() throws Exception {
		String name = compileUnstored("23", "Remote");
		Path otherNode = Files.createTempDirectory("zentario-setup-classes");
		Path copy = otherNode.resolve(name.replace('.', '/') + ".class");
		Files.createDirectories(copy.getParent());
		// The temp directory stands for another node's disk, so only the setup service can supply
		// the class.
		Files.move(classFile(name).toPath(), copy);

		// The greedy pattern drops everything up to the last colon, so the URI must end in its
		// port.
		int port = Integer.parseInt(ConfUtil.getCCPropertie("com.zentario.setup.service.uri").replaceAll(".*:", ""));
		HttpServer setupService = SetupServiceStandIn.start(port, otherNode.toFile());
		try {
			assertEquals(name, ClassLoaderImplForCls.getExecuteInstance("23", CCPATH, null).loadClass(name).getName());
			assertNotNull(RedisDB.getInstance().get(name));
			// The save loader also loads the class after the execute loader has put it in the
			// store.
			assertEquals(name, ClassLoaderImplForCls.getSaveInstance(CCPATH, null).loadClass(name).getName());
		} finally {
			setupService.stop(0);
		}
	}

	@Test(expected = ClassNotFoundException.class)
	public void fagLoaderReportsAMissingClassFile() throws Exception {
		new ClassLoaderImplForFag(CCPATH).loadClass("com.zentario.core.fag.C23.Missing");
	}

	@Test
	public void innerClassesAreStoredToo() throws Exception {
		new FagInvoker().newFunction(new UserInfo("25", "ann", "Ann"), "Outer", "public class Outer { static class Inner {} }");
		// Inner classes are stored under their binary name with $.
		assertNotNull(RedisDB.getInstance().get("com.zentario.core.fag.C25.Outer$Inner"));
	}

	@Test
	public void coldModeLoadsThroughTheParentAndDefineModeItself() throws Exception {
		new FagInvoker().newFunction(new UserInfo("26", "ann", "Ann"), "Cold", "public class Cold {}");
		String name = "com.zentario.core.fag.C26.Cold";
		ClassLoaderImplForCls define = ClassLoaderImplForCls.getExecuteInstance("26", CCPATH, null);
		// In the default mode the execute loader defines the class itself.
		assertSame(define, define.loadClass(name).getClassLoader());

		// In cold mode the class file on the classpath is loaded through the parent, the test's
		// own loader.
		settings.set("com.zentario.load.class.type", "cold");
		assertSame(ClassLoadingTest.class.getClassLoader(),
				ClassLoaderImplForCls.getExecuteInstance("26", CCPATH, null).loadClass(name).getClassLoader());
	}

	@Test
	public void mountModeKeepsOneLoaderPerBindingAndVersion() throws Exception {
		settings.set("com.zentario.load.class.type", "mount");
		UserInfo user = new UserInfo("24", "ann", "Ann");
		ClassLoaderImplForCls first = ClassLoaderImplForCls.getExecuteInstance("24", CCPATH, null);
		// Mount mode hands back the same loader for the same dbIndex, even after a new trigger is
		// compiled for it.
		assertSame(first, ClassLoaderImplForCls.getExecuteInstance("24", CCPATH, null));

		new TriggerInvoker().newFunction(user, "Mounted", "record_new.put(\"mounted\", true);", "2");
		assertSame(first, ClassLoaderImplForCls.getExecuteInstance("24", CCPATH, null));

		ClassLoaderImplForCls.releaseAllExecuteInstances();
		ClassLoaderImplForCls second = ClassLoaderImplForCls.getExecuteInstance("24", CCPATH, null);
		// Only releasing all loaders gives a new one, which loads the trigger compiled meanwhile
		// and returns the same Class on a second load.
		assertNotSame(first, second);
		Class<?> mounted = second.loadClass("com.zentario.core.trigger.C24.Mounted");
		assertSame(mounted, second.loadClass("com.zentario.core.trigger.C24.Mounted"));
	}
}
