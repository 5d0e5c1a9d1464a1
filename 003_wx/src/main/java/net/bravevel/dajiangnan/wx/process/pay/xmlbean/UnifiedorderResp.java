/*
 * Parsed answer to order creation. XStream fills all twelve fields, but prepay_id is the only one
 * with a getter, so it is the single value callers can read, and it is null when the answer lacks
 * it.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 统一下单应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class UnifiedorderResp extends XmlBean {

	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String device_info;
	private String nonce_str;
	private String result_code;
	private String err_code;
	private String err_code_des;
	private String trade_type;
	private String prepay_id;
	private String code_url;

	public String getPrepay_id() { return prepay_id; }
}
