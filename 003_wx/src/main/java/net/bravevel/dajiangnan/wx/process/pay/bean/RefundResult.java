/*
 * Bean for the refund request reply. Each field is a String named after its reply key, kept as
 * text without parsing. The fields hold the call status, the order and refund identifiers, and the
 * amounts split into cash and coupon parts. toString writes everything out as JSON through
 * fastjson.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import com.alibaba.fastjson.JSON;

/**
 * 申请退款结果
 */
public class RefundResult {

	/**
	 * The status of the call; this bean has no result_code or error fields.
	 */
	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	/**
	 * transaction_id and out_trade_no name the order, and out_refund_no and refund_id below name
	 * the refund.
	 */
	private String transaction_id;
	private String out_trade_no;
	private String out_refund_no;
	private String refund_id;
	private String refund_channel;
	/**
	 * refund_fee is the refunded amount and total_fee the order amount, both as text.
	 */
	private String refund_fee;
	private String total_fee;
	private String cash_fee;
	private String cash_refund_fee;
	/**
	 * Coupon part of the refund; only one coupon_refund_id field exists, whatever
	 * coupon_refund_count says.
	 */
	private String coupon_refund_fee;
	private String coupon_refund_count;
	private String coupon_refund_id;

	public String getReturn_code() { return return_code; }
	public void setReturn_code(String return_code) { this.return_code = return_code; }
	public String getReturn_msg() { return return_msg; }
	public void setReturn_msg(String return_msg) { this.return_msg = return_msg; }
	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getMch_id() { return mch_id; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public String getTransaction_id() { return transaction_id; }
	public void setTransaction_id(String transaction_id) { this.transaction_id = transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public String getOut_refund_no() { return out_refund_no; }
	public void setOut_refund_no(String out_refund_no) { this.out_refund_no = out_refund_no; }
	public String getRefund_id() { return refund_id; }
	public void setRefund_id(String refund_id) { this.refund_id = refund_id; }
	public String getRefund_channel() { return refund_channel; }
	public void setRefund_channel(String refund_channel) { this.refund_channel = refund_channel; }
	public String getRefund_fee() { return refund_fee; }
	public void setRefund_fee(String refund_fee) { this.refund_fee = refund_fee; }
	public String getTotal_fee() { return total_fee; }
	public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
	public String getCash_fee() { return cash_fee; }
	public void setCash_fee(String cash_fee) { this.cash_fee = cash_fee; }
	public String getCash_refund_fee() { return cash_refund_fee; }
	public void setCash_refund_fee(String cash_refund_fee) { this.cash_refund_fee = cash_refund_fee; }
	public String getCoupon_refund_fee() { return coupon_refund_fee; }
	public void setCoupon_refund_fee(String coupon_refund_fee) { this.coupon_refund_fee = coupon_refund_fee; }
	public String getCoupon_refund_count() { return coupon_refund_count; }
	public void setCoupon_refund_count(String coupon_refund_count) { this.coupon_refund_count = coupon_refund_count; }
	public String getCoupon_refund_id() { return coupon_refund_id; }
	public void setCoupon_refund_id(String coupon_refund_id) { this.coupon_refund_id = coupon_refund_id; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
