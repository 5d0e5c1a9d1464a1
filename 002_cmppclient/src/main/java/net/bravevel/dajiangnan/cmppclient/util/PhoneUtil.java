/*
 * Normalises a phone number by stripping a leading "86" or "+86" and cutting the rest to 11
 * characters. Null gives an empty string.
 */
package net.bravevel.dajiangnan.cmppclient.util;

public class PhoneUtil {

	public static String formatPhoneNummber(String phoneNummber) {
		String ret = "";
		if (phoneNummber == null)
			return ret;
		else {
			if (phoneNummber.startsWith("86"))
				ret = phoneNummber.substring(2, phoneNummber.length());
			else if (phoneNummber.startsWith("+86"))
				ret = phoneNummber.substring(3, phoneNummber.length());
			else
				ret = phoneNummber;
			// For example, "86" followed by twelve digits keeps only the first eleven of those
			// digits.
			if (ret.length() > 11)
				return ret.substring(0, 11);
			else
				return ret;
		}
	}

}
