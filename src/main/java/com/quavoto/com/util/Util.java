package com.quavoto.com.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final Pattern ENV_VALUE = Pattern.compile("\\$\\{([^}]+)\\}");

	protected Util() {}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void release(Closeable closeable) {
		if(closeable == null) return;
		try {
			closeable.close();
		} catch(IOException e) {
		}
	}

	public static String stringMerge(String[] pieces) {
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<pieces.length; i++) {
			buffer.append(pieces[i]);
		}
		return buffer.toString();
	}

	/**
	 * Turns backslashes into '/' and adds the leading '/' that ServletContext.getResourceAsStream needs.
	 */
	public static String normalizeFilePath(String path) {
		path = path.replace('\\', '/');
		return path.startsWith("/") ? path : "/" + path;
	}

	/**
	 * Replaces each ${name} with the system property of that name, else the environment variable;
	 * a name that neither sets stays as written.
	 */
	public static String parseEnvValue(String value) {
		Matcher matcher = ENV_VALUE.matcher(value);
		StringBuffer buffer = new StringBuffer();
		while(matcher.find()) {
			String name = matcher.group(1);
			String env = System.getProperty(name, System.getenv(name));
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(env == null ? matcher.group() : env));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
