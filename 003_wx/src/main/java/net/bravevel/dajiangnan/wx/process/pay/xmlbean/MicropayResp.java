/*
 * Parsed answer to a code-scan payment. XStream sets the fields straight from the elements of the
 * same names, and the class exposes them through getters only, so nothing in Java changes them
 * after parsing. Each value arrives as text, amounts included, and a missing element leaves a
 * null.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 刷卡支付应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class MicropayResp extends XmlBean {

	/**
	 * return_code and result_code are read separately. A null in one says nothing about the other,
	 * so each needs its own null check.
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
	private String fee_type;
	/**
	 * Amounts such as total_fee, cash_fee and coupon_fee are Strings, so arithmetic needs an
	 * explicit parse. Integer.parseInt throws NumberFormatException on a null field or on text
	 * that is not digits.
	 */
	private String total_fee;
	private String cash_fee_type;
	private String cash_fee;
	private String coupon_fee;
	private String transaction_id;
	private String out_trade_no;
	private String attach;
	/**
	 * time_end is kept as raw text; no date parsing happens here.
	 */
	private String time_end;

	public String getReturn_code() { return return_code; }
	public String getReturn_msg() { return return_msg; }
	public String getAppid() { return appid; }
	public String getMch_id() { return mch_id; }
	public String getDevice_info() { return device_info; }
	public String getNonce_str() { return nonce_str; }
	public String getResult_code() { return result_code; }
	public String getErr_code() { return err_code; }
	public String getErr_code_des() { return err_code_des; }
	public String getOpenid() { return openid; }
	public String getIs_subscribe() { return is_subscribe; }
	public String getTrade_type() { return trade_type; }
	public String getBank_type() { return bank_type; }
	public String getFee_type() { return fee_type; }
	public String getTotal_fee() { return total_fee; }
	public String getCash_fee_type() { return cash_fee_type; }
	public String getCash_fee() { return cash_fee; }
	public String getCoupon_fee() { return coupon_fee; }
	public String getTransaction_id() { return transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
	public String getAttach() { return attach; }
	public String getTime_end() { return time_end; }
}
