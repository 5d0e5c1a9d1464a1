/*
 * Bean for the refund query reply. Each field is a String named after its reply key, and amounts
 * and counts are kept as text, not numbers. The fields fall into groups: the call status, the
 * business result and error, the order identifiers and amounts, and then fields with the suffix _0
 * for the first refund record, together with _0_0 for that refund's first coupon. toString writes
 * the whole bean out as JSON with fastjson.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import com.alibaba.fastjson.JSON;

/**
 * 查询退款结果
 */
public class RefundQueryResult {

	/**
	 * Status of the call itself; result_code below holds the business outcome.
	 */
	private String return_code;
	private String return_msg;
	private String result_code;
	/**
	 * Set on a failed result, otherwise left null.
	 */
	private String err_code;
	private String err_code_des;
	private String appid;
	private String mch_id;
	private String transaction_id;
	private String out_trade_no;
	/**
	 * total_fee, fee_type and cash_fee describe the original order, not the refund.
	 */
	private String total_fee;
	private String fee_type;
	private String cash_fee;
	/**
	 * The number of refunds as text; only the refund with index 0 has fields here, so one record
	 * is held whatever this count says.
	 */
	private String refund_count;
	/**
	 * Fields ending in _0 belong to the refund with index 0.
	 */
	private String out_refund_no_0;
	private String refund_id_0;
	private String refund_channel_0;
	private String refund_fee_0;
	private String coupon_refund_fee_0;
	private String coupon_refund_count_0;
	/**
	 * The _0_0 fields hold the first coupon of refund 0; coupon_refund_count_0 gives how many
	 * coupons that refund used.
	 */
	private String coupon_refund_batch_id_0_0;
	private String coupon_refund_id_0_0;
	private String coupon_refund_fee_0_0;
	private String refund_status_0;

	public String getReturn_code() { return return_code; }
	public void setReturn_code(String return_code) { this.return_code = return_code; }
	public String getReturn_msg() { return return_msg; }
	public void setReturn_msg(String return_msg) { this.return_msg = return_msg; }
	public String getResult_code() { return result_code; }
	public void setResult_code(String result_code) { this.result_code = result_code; }
	public String getErr_code() { return err_code; }
	public void setErr_code(String err_code) { this.err_code = err_code; }
	public String getErr_code_des() { return err_code_des; }
	public void setErr_code_des(String err_code_des) { this.err_code_des = err_code_des; }
	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getMch_id() { return mch_id; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public String getTransaction_id() { return transaction_id; }
	public void setTransaction_id(String transaction_id) { this.transaction_id = transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public String getTotal_fee() { return total_fee; }
	public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
	public String getFee_type() { return fee_type; }
	public void setFee_type(String fee_type) { this.fee_type = fee_type; }
	public String getCash_fee() { return cash_fee; }
	public void setCash_fee(String cash_fee) { this.cash_fee = cash_fee; }
	public String getRefund_count() { return refund_count; }
	public void setRefund_count(String refund_count) { this.refund_count = refund_count; }
	public String getOut_refund_no_0() { return out_refund_no_0; }
	public void setOut_refund_no_0(String out_refund_no_0) { this.out_refund_no_0 = out_refund_no_0; }
	public String getRefund_id_0() { return refund_id_0; }
	public void setRefund_id_0(String refund_id_0) { this.refund_id_0 = refund_id_0; }
	public String getRefund_channel_0() { return refund_channel_0; }
	public void setRefund_channel_0(String refund_channel_0) { this.refund_channel_0 = refund_channel_0; }
	public String getRefund_fee_0() { return refund_fee_0; }
	public void setRefund_fee_0(String refund_fee_0) { this.refund_fee_0 = refund_fee_0; }
	public String getCoupon_refund_fee_0() { return coupon_refund_fee_0; }
	public void setCoupon_refund_fee_0(String coupon_refund_fee_0) { this.coupon_refund_fee_0 = coupon_refund_fee_0; }
	public String getCoupon_refund_count_0() { return coupon_refund_count_0; }
	public void setCoupon_refund_count_0(String coupon_refund_count_0) { this.coupon_refund_count_0 = coupon_refund_count_0; }
	public String getCoupon_refund_batch_id_0_0() { return coupon_refund_batch_id_0_0; }
	public void setCoupon_refund_batch_id_0_0(String coupon_refund_batch_id_0_0) { this.coupon_refund_batch_id_0_0 = coupon_refund_batch_id_0_0; }
	public String getCoupon_refund_id_0_0() { return coupon_refund_id_0_0; }
	public void setCoupon_refund_id_0_0(String coupon_refund_id_0_0) { this.coupon_refund_id_0_0 = coupon_refund_id_0_0; }
	public String getCoupon_refund_fee_0_0() { return coupon_refund_fee_0_0; }
	public void setCoupon_refund_fee_0_0(String coupon_refund_fee_0_0) { this.coupon_refund_fee_0_0 = coupon_refund_fee_0_0; }
	public String getRefund_status_0() { return refund_status_0; }
	public void setRefund_status_0(String refund_status_0) { this.refund_status_0 = refund_status_0; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
