/*
 * Loads generated classes whose names contain one of three package prefixes, in a way chosen by
 * the com.zentario.load.class.type property: define from bytes on every call, cache per loader
 * under a per-name lock, or delegate to the parent. In mount mode, execute loaders are shared per
 * dbIndex through ClassLoaderContainer entries, each tagged with a version counter kept in
 * CCCachedCompress. A save loader bumps that counter after each class it defines, so the next
 * binding finds the version stale and builds a new loader. A thread binds one container in a
 * ThreadLocal and must release it. Replaced containers are queued as retired and closed once they
 * are unreferenced and past a grace period.
 */
package com.zentario.core.compiler;

import com.zentario.core.service.CCCachedCompress;
import com.zentario.core.utils.ConfUtil;

import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * ClassLoaderImplForCls 自定义类加载器，基础上一个类加载可以随意被回收
 *
 */
public final class ClassLoaderImplForCls extends ClassLoader {

	/**
	 * A retired loader is closed only after this much time has passed since markRetired, even when
	 * no thread holds it.
	 */
	private static final long RETIRED_LOADER_GRACE_PERIOD_MILLIS = 60_000L;

	/**
	 * One active container per dbIndex; it is replaced whenever the cached version no longer
	 * matches.
	 */
	private static final Map<String, ClassLoaderContainer> classLoaders = new ConcurrentHashMap<>();

	/**
	 * Queues are in retirement order, oldest at the head, and cleanup walks them from the head.
	 */
	private static final Map<String, Queue<ClassLoaderContainer>> retiredClassLoaders = new ConcurrentHashMap<>();

	/**
	 * At most one binding per thread; bindMountLoader sets it and releaseAllExecuteInstances
	 * clears it.
	 */
	private static final ThreadLocal<BoundClassLoaderContext> boundClassLoader = new ThreadLocal<>();

    /**
     * Filled only by the mount path; the other paths leave it empty.
     */
    private final Map<String, Class<?>> classMap = new ConcurrentHashMap<>();

	private final Map<String, Object> classLoadingLocks = new ConcurrentHashMap<>();

	private final String ccpath;

	/**
	 * "true" for save instances and null for execute instances. It is passed to readclassBytes and
	 * decides whether a mount load increments the version counter.
	 */
	private final String isSave;

	private static final class BoundClassLoaderContext {

		private final String dbIndex;

		private final ClassLoaderContainer container;

		private BoundClassLoaderContext(String dbIndex, ClassLoaderContainer container) {
			this.dbIndex = dbIndex;
			this.container = container;
		}
	}

	private ClassLoaderImplForCls(String ccpath, ClassLoader parentClassLoader) {
		this(ccpath, parentClassLoader, null);
	}
	
	private ClassLoaderImplForCls(String ccpath, ClassLoader parentClassLoader,String isSave) {
		super(parentClassLoader);
		this.ccpath = ccpath;
		this.isSave=isSave;
	}

	/**
	 * Each call builds a new loader that is not registered in classLoaders, so it is never retired
	 * or shared.
	 */
	public static ClassLoaderImplForCls getSaveInstance(String ccpath, ClassLoader parentClassLoader) {
		if (parentClassLoader == null){
			return new ClassLoaderImplForCls(ccpath, ClassLoaderImplForCls.class.getClassLoader(),"true");
		} else {
			return new ClassLoaderImplForCls(ccpath, parentClassLoader,"true");
		}
	}

	/**
	 * In mount mode the returned loader stays retained by this thread until
	 * releaseAllExecuteInstances runs on the same thread. Until then its container's count stays
	 * above zero and it cannot be closed. In other modes a new, untracked loader is made on each
	 * call.
	 */
	public static ClassLoaderImplForCls getExecuteInstance(String dbIndex, String ccpath, ClassLoader parentClassLoader) {
		String loadClassType = ConfUtil.getCCPropertie("com.zentario.load.class.type");
		if ("mount".equals(loadClassType)) {
			return bindMountLoader(dbIndex, ccpath, parentClassLoader).getClassLoader();
		}
		return getExecuteInstance(ccpath, parentClassLoader);
	}

    @SuppressWarnings("resource")
    @Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		//其余类加载原默认方式
		if (name.contains("com.zentario.core.trigger.C") 
				|| name.contains("com.zentario.core.fag.C") 
				|| name.contains("com.zentario.core.ccpeak.C")
		    ) {
			// The property is read on every call, so changing it affects later loads without a new
			// loader.
			String loadClassType = ConfUtil.getCCPropertie("com.zentario.load.class.type");
			if (StringUtils.isBlank(loadClassType)) {
				return loadClassByDefine(name);
			}
			switch (loadClassType) {
				case "mount":
					return loadClassByClass(name);
				case "cold":
					// Parent delegation; findClass is not overridden, so the class must be
					// reachable from the parent loaders.
					return super.loadClass(name);
				default:
					return loadClassByDefine(name);
			}
	    }
		return super.loadClass(name);
	}

	/**
	 * 释放当前线程绑定版本的执行期类加载器。
	 */
	public static void releaseAllExecuteInstances() {
		// bindMountLoader retains once per binding and returns the existing container on a repeat
		// bind for the same dbIndex, so this single release balances it.
		BoundClassLoaderContext context = boundClassLoader.get();
		if (context == null) {
			boundClassLoader.remove();
			return;
		}
		context.container.release();
		cleanupRetiredLoaders(context.dbIndex);
		boundClassLoader.remove();
	}

	private static ClassLoaderImplForCls getExecuteInstance(String ccpath, ClassLoader parentClassLoader) {
		if (parentClassLoader == null){
			return new ClassLoaderImplForCls(ccpath, ClassLoaderImplForCls.class.getClassLoader());
		} else {
			return new ClassLoaderImplForCls(ccpath, parentClassLoader);
		}
	}

	private void removeAllClass() {
		classMap.clear();
	}

	private static String getClassLoaderKey(String dbIndex) {
		// dbIndex "7" gives "C-7-ClassLoader:version".
		return "C-" + dbIndex + "-ClassLoader:version";
	}

	/**
	 * Nothing is cached here; every call reads the bytes and defines the class again.
	 */
	private Class<?> loadClassByDefine(String name) {
		byte[] bytes = ClassLoaderImplUtil.readclassBytes(ccpath, name, isSave);
		return defineClass(name, bytes, 0, bytes.length);
	}

	private Class<?> loadClassByClass(String name) {
		Class<?> aClass = classMap.get(name);
		if (aClass != null) {
			return aClass;
		}
		// The lock-free lookup above serves classes already defined. Locking per name lets
		// different classes load in parallel, and the second lookup inside the lock stops a thread
		// that waited from defining the same class twice.
		Object classLoadingLock = classLoadingLocks.computeIfAbsent(name, key -> new Object());
		synchronized(classLoadingLock) {
			//防重加载
			aClass = classMap.get(name);
			if(aClass !=null) {
				// Two-argument remove drops the lock only if it is still this object, so a newer
				// lock is left alone.
				classLoadingLocks.remove(name, classLoadingLock);
				return aClass;
			}
			byte[] bytes = ClassLoaderImplUtil.readclassBytes(ccpath, name, isSave);
			aClass = defineClass(name, bytes, 0, bytes.length);
			classMap.put(name, aClass);

			// Only save loaders bump the version, which makes every execute container for that
			// dbIndex stale on its next lookup.
			if(("true").equals(isSave)) {
				//version自增
				CCCachedCompress ccached = CCCachedCompress.getInstance();
				String dbIndex = parseDbIndex(name);
				String classLoaderKey = getClassLoaderKey(dbIndex);
				ccached.incr(classLoaderKey);
			}
			classLoadingLocks.remove(name, classLoadingLock);
			return aClass;
		}
	}

	private static String parseDbIndex(String name) {
		// For "com.zentario.core.trigger.C12.Foo", the part before the last dot is
		// "com.zentario.core.trigger.C12", and skipping the dot and one character after it leaves
		// "12". A name with no dot makes substring throw StringIndexOutOfBoundsException.
		String dbIndex = name.substring(0, name.lastIndexOf("."));
		dbIndex = dbIndex.substring(dbIndex.lastIndexOf(".") + 2);
		return dbIndex;
	}

	private static ClassLoaderContainer bindMountLoader(String dbIndex, String ccpath, ClassLoader parentClassLoader) {
		BoundClassLoaderContext context = boundClassLoader.get();
		if (context != null) {
			// A repeat bind for the same dbIndex keeps the current container without checking the
			// version, so the thread keeps that loader until it releases.
			if (Objects.equals(context.dbIndex, dbIndex)) {
				return context.container;
			}
			context.container.release();
			cleanupRetiredLoaders(context.dbIndex);
			boundClassLoader.remove();
		}

		ClassLoaderContainer activeContainer = getOrCreateMountContainer(dbIndex, ccpath, parentClassLoader);
		activeContainer.retain();
		boundClassLoader.set(new BoundClassLoaderContext(dbIndex, activeContainer));
		cleanupRetiredLoaders(dbIndex);
		return activeContainer;
	}

	/**
	 * The version is checked twice: first without a lock, then under the interned dbIndex string,
	 * so only one thread builds the replacement. A blank cache value reads as -1. A non-numeric
	 * value makes Long.parseLong throw NumberFormatException.
	 */
	private static ClassLoaderContainer getOrCreateMountContainer(String dbIndex, String ccpath, ClassLoader parentClassLoader) {
		CCCachedCompress ccached = CCCachedCompress.getInstance();
		String classLoaderKey = getClassLoaderKey(dbIndex);
		String version = ccached.getNoWrap(classLoaderKey);
		long currentVersion = StringUtils.isBlank(version) ? -1L : Long.parseLong(version);
		ClassLoaderContainer currentContainer = classLoaders.get(dbIndex);
		if (currentContainer != null && currentContainer.getVersion().longValue() == currentVersion) {
			return currentContainer;
		}

		synchronized (dbIndex.intern()) {
			version = ccached.getNoWrap(classLoaderKey);
			currentVersion = StringUtils.isBlank(version) ? -1L : Long.parseLong(version);
			currentContainer = classLoaders.get(dbIndex);
			if (currentContainer != null && currentContainer.getVersion().longValue() == currentVersion) {
				return currentContainer;
			}

			ClassLoaderImplForCls newLoader = new ClassLoaderImplForCls(ccpath, parentClassLoader == null ? ClassLoaderImplForCls.class.getClassLoader() : parentClassLoader);
			ClassLoaderContainer newContainer = new ClassLoaderContainer();
			newContainer.setClassLoader(newLoader);
			long newVersion;
			if (StringUtils.isNotBlank(version)) {
				newVersion = currentVersion;
			} else {
				// When the key is absent, the counter is incremented and its result becomes the
				// version.
				newVersion = ccached.incr(classLoaderKey);
			}
			newContainer.setVersion(newVersion);
			// Threads already bound to the old container keep using it through their ThreadLocal
			// until they release it.
			ClassLoaderContainer oldContainer = classLoaders.put(dbIndex, newContainer);
			retireContainer(dbIndex, oldContainer);
			return newContainer;
		}
	}

	private static void retireContainer(String dbIndex, ClassLoaderContainer container) {
		if (container == null) {
			return;
		}
		container.markRetired();
		retiredClassLoaders.computeIfAbsent(dbIndex, key -> new ConcurrentLinkedQueue<>()).offer(container);
		cleanupRetiredLoaders(dbIndex);
	}

	/**
	 * Stops at the first head entry that is still referenced or inside the grace period, so later
	 * entries wait behind it. For example, an entry retired 30 seconds ago stops the walk. An
	 * emptied queue is removed only if it is still the mapped one.
	 */
	private static void cleanupRetiredLoaders(String dbIndex) {
		Queue<ClassLoaderContainer> retiredQueue = retiredClassLoaders.get(dbIndex);
		if (retiredQueue == null) {
			return;
		}
		while (true) {
			ClassLoaderContainer retired = retiredQueue.peek();
			if (retired == null) {
				retiredClassLoaders.remove(dbIndex, retiredQueue);
				return;
			}
			if (retired.getActiveReferenceCount() > 0) {
				return;
			}
			if (retired.getRetiredAt() < 0 || System.currentTimeMillis() - retired.getRetiredAt() < RETIRED_LOADER_GRACE_PERIOD_MILLIS) {
				return;
			}
			// False here means another thread already removed this entry.
			if (!retiredQueue.remove(retired)) {
				return;
			}
			try {
				// Any exception from close is swallowed so the walk continues with the next entry.
				retired.getClassLoader().close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 释放ClassLoader及其加载过的Class资源
	 */
	public void close() {
		// Clears this loader's caches and drops it from both static maps, so it is no longer
		// handed out or retried by cleanup.
		removeAllClass();
		classLoadingLocks.clear();
		classLoaders.values().removeIf(container -> container.getClassLoader() == this);
		retiredClassLoaders.values().forEach(queue -> queue.removeIf(container -> container.getClassLoader() == this));
	}
}
