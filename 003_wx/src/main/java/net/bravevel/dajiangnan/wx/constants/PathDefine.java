/*
 * Path segment names, without slashes, for the base, H5 payment, QR scan, paid and state
 * endpoints.
 */
package net.bravevel.dajiangnan.wx.constants;

public class PathDefine {

	/**
	 * 基准地址
	 */
	public static final String BASE_PATH = "base";
	
	public static final String H5_PAY_PATH = "h5pay";
	
	public static final String SCANQR_PATH = "scan";
	
	public static final String PAYED_PATH = "payed";
	
	public static final String H5_PAY_PATH_STATE = "state";
}
