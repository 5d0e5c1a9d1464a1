/*
 * Parsed answer to a refund request; XStream sets the fields by name, and getters alone expose
 * them. Unlike RefundQueryResp, the refund fields here carry no index suffix: each appears once.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 申请退款应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class RefundResp extends XmlBean {

	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String transaction_id;
	private String out_trade_no;
	private String out_refund_no;
	private String refund_id;
	private String refund_channel;
	/**
	 * refund_fee, total_fee, cash_fee, cash_refund_fee and coupon_refund_fee are all Strings and
	 * are null when absent. Parse them before comparing amounts, since text order differs from
	 * number order: "90".compareTo("100") is positive.
	 */
	private String refund_fee;
	private String total_fee;
	private String cash_fee;
	private String cash_refund_fee;
	private String coupon_refund_fee;
	private String coupon_refund_count;
	/**
	 * coupon_refund_id is one String even though coupon_refund_count may read above 1; only a
	 * single id has a field.
	 */
	private String coupon_refund_id;

	public String getReturn_code() { return return_code; }
	public String getReturn_msg() { return return_msg; }
	public String getAppid() { return appid; }
	public String getMch_id() { return mch_id; }
	public String getTransaction_id() { return transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
	public String getOut_refund_no() { return out_refund_no; }
	public String getRefund_id() { return refund_id; }
	public String getRefund_channel() { return refund_channel; }
	public String getRefund_fee() { return refund_fee; }
	public String getTotal_fee() { return total_fee; }
	public String getCash_fee() { return cash_fee; }
	public String getCash_refund_fee() { return cash_refund_fee; }
	public String getCoupon_refund_fee() { return coupon_refund_fee; }
	public String getCoupon_refund_count() { return coupon_refund_count; }
	public String getCoupon_refund_id() { return coupon_refund_id; }
}
