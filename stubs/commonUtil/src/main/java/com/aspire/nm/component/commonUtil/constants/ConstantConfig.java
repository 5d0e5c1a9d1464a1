// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.constants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads classpath settings and text files.
 */
public class ConstantConfig {

	public static String getPropertiesValue(String path, String key) {
		Properties properties = new Properties();
		try (InputStream in = open(path)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("can not read " + path, e);
		}
		return properties.getProperty(key);
	}

	public static String getContentValue(String path) {
		try (InputStream in = open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("can not read " + path, e);
		}
	}

	private static InputStream open(String path) throws IOException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("not on the classpath: " + path);
		}
		return in;
	}
}
