// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps a program running until "exit" is typed or
 * standard input ends, then ends it.
 */
public class DevExit {

	public static void devExit() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = reader.readLine()) != null && !line.trim().equals("exit")) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
