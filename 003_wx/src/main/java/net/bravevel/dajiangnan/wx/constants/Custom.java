/*
 * Holds the one Wx instance, created by reflection in init from the wxClass servlet parameter; wx
 * stays null until init has run.
 */
package net.bravevel.dajiangnan.wx.constants;

import javax.servlet.ServletConfig;

import net.bravevel.dajiangnan.wx.Wx;

/**
 * 使用方的 Wx 子类,类名取自 servlet 的初始化参数 wxClass
 */
public class Custom {

	public static Wx wx;

	public static void init(ServletConfig config) throws Exception {
		wx = (Wx) Class.forName(config.getInitParameter("wxClass")).getDeclaredConstructor().newInstance();
	}

}
