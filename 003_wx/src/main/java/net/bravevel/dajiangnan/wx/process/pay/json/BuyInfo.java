/*
 * Carries the values a page needs for its chooseWXPay call as a plain bean with no logic of its
 * own; fastjson reads and writes it through the getters and setters.
 */
package net.bravevel.dajiangnan.wx.process.pay.json;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * h5pay 页面发起支付(chooseWXPay)的参数,returnURL 为支付完成后跳回的地址
 */
public class BuyInfo {

	private String appId;
	/**
	 * Stored as an int, so it can hold at most 2147483647; a millisecond count since 1970 would
	 * overflow it.
	 */
	private int timestamp;
	private String nonceStr;
	/**
	 * package is a Java keyword, so the field is named package_ and this annotation makes fastjson
	 * use the key package, both when writing JSON and when reading it.
	 */
	@JSONField(name = "package")
	private String package_;
	private String signType;
	private String paySign;
	private String returnURL;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public int getTimestamp() { return timestamp; }
	public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
	public String getNonceStr() { return nonceStr; }
	public void setNonceStr(String nonceStr) { this.nonceStr = nonceStr; }
	public String getPackage_() { return package_; }
	public void setPackage_(String package_) { this.package_ = package_; }
	public String getSignType() { return signType; }
	public void setSignType(String signType) { this.signType = signType; }
	public String getPaySign() { return paySign; }
	public void setPaySign(String paySign) { this.paySign = paySign; }
	public String getReturnURL() { return returnURL; }
	public void setReturnURL(String returnURL) { this.returnURL = returnURL; }
}
