/*
 * Starts a Spring context chosen by the testType property. The fixed boot context is always
 * loaded, plus one extra context file when testType matches an enum name. It then fetches the bean
 * named "bootService", passes it testType and calls DevExit once that returns.
 */
package net.bravevel.dajiangnan.xxx.boot;

import com.aspire.nm.component.commonUtil.constants.ConstantConfig;
import com.aspire.nm.component.commonUtil.main.DevExit;
import com.aspire.nm.component.commonUtil.spring.SpringHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.bravevel.dajiangnan.xxx.service.BootService;

import org.apache.log4j.Logger;

public class Main {
	public enum TESTTYPE {
		REDIS, QUARTZ,EHCACHE
	}

	private static Logger logger = Logger.getLogger(Main.class);

	private final static String runtime_path = "config/properties/xxx.runtime";

	private final static String runtime_key = "testType";
	
	private static final String[] basic_boot = { "classpath*:config/context/xxx-boot.xml" };

	public static SpringHelper springHelper;

	public static void main(String[] args) {
		String env = ConstantConfig.getPropertiesValue(runtime_path, "env");
		String testType = ConstantConfig.getPropertiesValue(runtime_path, runtime_key);
		logger.debug("env =" +env+" testType = "+testType);
		// Copies into an ArrayList because the list from Arrays.asList is fixed-size, so addAll on
		// it would throw.
		ArrayList<String> contextXml = new ArrayList<String>(Arrays.asList(basic_boot));
		// Matching is exact and case-sensitive against the enum names, so "QUARTZ" adds the quartz
		// file while "quartz" loads only the boot context.
		if (testType.equals(TESTTYPE.REDIS.toString())) {
				contextXml.addAll(Arrays.asList("classpath*:config/context/xxx-redis.xml"));
		}
		if (testType.equals(TESTTYPE.QUARTZ.toString())) {
			contextXml.addAll(Arrays.asList("classpath*:config/context/xxx-quartz.xml"));
		}
		if (testType.equals(TESTTYPE.EHCACHE.toString())) {
			contextXml.addAll(Arrays.asList("classpath*:config/context/xxx-ehcache.xml"));
		}
		springHelper = new SpringHelper(contextXml.toArray(new String[0]));

		BootService bootService = springHelper.getBean(BootService.class, "bootService");
		bootService.testService(testType);
		DevExit.devExit();
	}

}
