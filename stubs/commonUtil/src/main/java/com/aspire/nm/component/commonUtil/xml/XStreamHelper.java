// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.xml;

import com.thoughtworks.xstream.XStream;

/**
 * Beans to and from XML through XStream, with the
 * class's annotations processed and unknown elements ignored.
 */
public class XStreamHelper {

	public static <T> T toBean(String xml, Class<T> clazz) {
		return clazz.cast(xStream(clazz).fromXML(xml));
	}

	public static String toXml(Object bean) {
		return xStream(bean.getClass()).toXML(bean);
	}

	private static XStream xStream(Class<?> clazz) {
		XStream xStream = new XStream();
		xStream.processAnnotations(clazz);
		xStream.ignoreUnknownElements();
		xStream.allowTypesByWildcard(new String[] { clazz.getPackage().getName() + ".**" });
		return xStream;
	}
}
