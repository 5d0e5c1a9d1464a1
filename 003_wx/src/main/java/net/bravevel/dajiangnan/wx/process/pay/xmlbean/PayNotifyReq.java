/*
 * Parsed payment-result callback. XStream sets every field from the matching element, yet only
 * return_code, result_code, openid, transaction_id and out_trade_no have getters. The other values
 * are parsed but cannot be reached from Java without reflection.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 支付结果通知 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class PayNotifyReq extends XmlBean {

	/**
	 * return_code and result_code come back as separate texts, each null when absent, so each
	 * needs its own check.
	 */
	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String device_info;
	private String nonce_str;
	private String result_code;
	private String err_code;
	private String err_code_des;
	private String openid;
	private String is_subscribe;
	private String trade_type;
	private String bank_type;
	private String total_fee;
	private String settlement_total_fee;
	private String fee_type;
	private String cash_fee;
	private String cash_fee_type;
	private String coupon_fee;
	private String coupon_count;
	private String transaction_id;
	private String out_trade_no;
	private String attach;
	private String time_end;

	public String getReturn_code() { return return_code; }
	public String getResult_code() { return result_code; }
	public String getOpenid() { return openid; }
	public String getTransaction_id() { return transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
}
