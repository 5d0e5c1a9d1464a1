/*
 * Request body for a payment charged from a code the payer presents. It is built with setters only
 * and written out by XStream from its fields, and every value, the amount included, is a String.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 刷卡支付请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class MicropayReq extends XmlBean {

	private String appid;
	private String mch_id;
	private String device_info;
	private String nonce_str;
	private String body;
	private String detail;
	private String out_trade_no;
	/**
	 * total_fee is a String here, unlike the int in UnifiedorderReq, so the caller formats the
	 * number and this class does not check that it is numeric.
	 */
	private String total_fee;
	private String spbill_create_ip;
	/**
	 * Like every field here, auth_code left null produces no element at all, rather than an empty
	 * one.
	 */
	private String auth_code;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setDevice_info(String device_info) { this.device_info = device_info; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public void setBody(String body) { this.body = body; }
	public void setDetail(String detail) { this.detail = detail; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
	public void setSpbill_create_ip(String spbill_create_ip) { this.spbill_create_ip = spbill_create_ip; }
	public void setAuth_code(String auth_code) { this.auth_code = auth_code; }
}
