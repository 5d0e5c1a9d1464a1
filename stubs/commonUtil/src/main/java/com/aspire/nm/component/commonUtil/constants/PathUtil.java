// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.constants;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The folder that holds a class's jar, or the build's
 * target folder when the class comes from target/classes.
 */
public class PathUtil {

	public static String getJarOrTargetPath(Class<?> clazz) {
		try {
			File location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.getParentFile().getAbsolutePath() + File.separator;
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
