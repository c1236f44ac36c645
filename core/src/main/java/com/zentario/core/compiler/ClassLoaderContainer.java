/*
 * Holds one class loader, the cache version it was built for, a count of the threads bound to it,
 * and the time it was retired; ClassLoaderImplForCls reads these to decide when the loader may be
 * closed.
 */
package com.zentario.core.compiler;

import java.util.concurrent.atomic.AtomicInteger;

public class ClassLoaderContainer {

	private static final long NOT_RETIRED = -1L;

	private Long version;

	private ClassLoaderImplForCls classLoader;

	private final AtomicInteger activeReferenceCount = new AtomicInteger();

	/**
	 * Stays NOT_RETIRED until markRetired runs.
	 */
	private volatile long retiredAt = NOT_RETIRED;

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public ClassLoaderImplForCls getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoaderImplForCls classLoader) {
		this.classLoader = classLoader;
	}

	public int retain() {
		return activeReferenceCount.incrementAndGet();
	}

	public int release() {
		// Never drops below zero: a release at count 0 leaves it at 0.
		return activeReferenceCount.updateAndGet(current -> current > 0 ? current - 1 : 0);
	}

	public int getActiveReferenceCount() {
		return activeReferenceCount.get();
	}

	public void markRetired() {
		retiredAt = System.currentTimeMillis();
	}

	public long getRetiredAt() {
		return retiredAt;
	}
}
