/*
 * Overrides entries in the shared ConfUtil.CLOUDCCRESOURCES map, remembering each key's first
 * value, so that restore can undo them after a test.
 */
package com.zentario.example;

import java.util.HashMap;
import java.util.Map;

import com.zentario.core.utils.ConfUtil;

/**
 * Changes settings for one test; restore() puts back what was there before.
 */
public final class Settings {

	private final Map<String, String> saved = new HashMap<>();

	public void set(String key, String value) {
		// Only the first value per key is saved, so setting a key twice still restores what it was
		// before the test.
		if (!saved.containsKey(key)) {
			saved.put(key, ConfUtil.CLOUDCCRESOURCES.get(key));
		}
		ConfUtil.CLOUDCCRESOURCES.put(key, value);
	}

	public void restore() {
		saved.forEach((key, value) -> {
			// A null saved value means the key was absent, so it is removed.
			if (value == null) {
				ConfUtil.CLOUDCCRESOURCES.remove(key);
			} else {
				ConfUtil.CLOUDCCRESOURCES.put(key, value);
			}
		});
		saved.clear();
	}
}
