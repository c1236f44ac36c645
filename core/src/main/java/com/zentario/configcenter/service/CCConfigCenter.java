package com.zentario.configcenter.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration centre's settings for an application. No centre server can be had here, so
 * its settings are the JVM's system properties named app.key, e.g.
 * -Dzentario.com.zentario.load.class.type=mount, returned keyed by key.
 */
public class CCConfigCenter {

	public static Map<String, String> load(String app) {
		Map<String, String> config = new HashMap<>();
		String prefix = app + ".";
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				config.put(name.substring(prefix.length()), System.getProperty(name));
			}
		}
		return config;
	}
}
