// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.secret;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import com.aspire.nm.component.commonUtil.secret.secret.SecretUtil;

/**
 * WeChat Pay signs (MD5 over the sorted non-empty
 * fields "k=v&...&key=apikey", upper-case hex) and the JS-SDK sign (SHA-1 over sorted "k=v&...").
 */
public class Signature {

	public static String getSign(Map<String, Object> map, String apikey) {
		return SecretUtil.digest("MD5", join(map) + "&key=" + apikey).toUpperCase();
	}

	public static String getSign(Object bean, String[] ignored, String apikey) throws IllegalAccessException {
		Map<String, Object> map = new TreeMap<String, Object>();
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())
						|| (ignored != null && Arrays.asList(ignored).contains(field.getName()))) {
					continue;
				}
				field.setAccessible(true);
				map.put(field.getName(), field.get(bean));
			}
		}
		return getSign(map, apikey);
	}

	public static String getJsSign(Map<String, Object> map) {
		return SecretUtil.Sha1Encode(join(map));
	}

	private static String join(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (entry.getValue() != null && !entry.getValue().toString().isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}
}
