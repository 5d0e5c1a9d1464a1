// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.spring;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A Spring context from XML locations.
 */
public class SpringHelper {

	private final ClassPathXmlApplicationContext context;

	public SpringHelper(String[] locations) {
		context = new ClassPathXmlApplicationContext(locations);
	}

	public <T> T getBean(Class<T> type, String name) {
		return context.getBean(name, type);
	}
}
