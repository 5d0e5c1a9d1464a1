/*
 * Bundles the values for a page's wx.config call as a plain bean of fields with getters and
 * setters, with no logic.
 */
package net.bravevel.dajiangnan.wx.process.pay.json;

/**
 * h5pay 页面 wx.config 的参数;jsApiList 是一段 JS 数组文本,由页面求值
 */
public class JsConfig {

	/**
	 * Defaults to false when never set; fastjson derives the key debug from the isDebug getter.
	 */
	private boolean debug;
	private String appId;
	private int timestamp;
	private String nonceStr;
	private String signature;
	/**
	 * Kept as a String, not a list, so fastjson writes it as one quoted JSON string rather than as
	 * an array.
	 */
	private String jsApiList;

	public boolean isDebug() { return debug; }
	public void setDebug(boolean debug) { this.debug = debug; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public int getTimestamp() { return timestamp; }
	public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
	public String getNonceStr() { return nonceStr; }
	public void setNonceStr(String nonceStr) { this.nonceStr = nonceStr; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getJsApiList() { return jsApiList; }
	public void setJsApiList(String jsApiList) { this.jsApiList = jsApiList; }
}
