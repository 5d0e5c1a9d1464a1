/*
 * Parsed answer to a refund lookup; XStream fills the fields by name, and the class offers getters
 * only. The class models only index 0: it has no fields for out_refund_no_1 and the like, so
 * values for any later refund or coupon have no place here. Every value is text and is null when
 * its element is absent.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 查询退款应答(第一笔退款的字段带后缀 _0) (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class RefundQueryResp extends XmlBean {

	private String return_code;
	private String return_msg;
	private String result_code;
	private String err_code;
	private String err_code_des;
	private String appid;
	private String mch_id;
	private String transaction_id;
	private String out_trade_no;
	private String total_fee;
	private String fee_type;
	private String cash_fee;
	/**
	 * refund_count is text. When it reads above 1, only the first refund is available through this
	 * class.
	 */
	private String refund_count;
	private String out_refund_no_0;
	private String refund_id_0;
	private String refund_channel_0;
	private String refund_fee_0;
	private String coupon_refund_fee_0;
	private String coupon_refund_count_0;
	/**
	 * coupon_refund_count_0 belongs to refund 0, and the _0_0 fields are the first entries under
	 * it. A count above 1 leaves the rest without fields.
	 */
	private String coupon_refund_batch_id_0_0;
	private String coupon_refund_id_0_0;
	private String coupon_refund_fee_0_0;
	/**
	 * refund_status_0 is raw text and is null when absent; compare it with the constant first in
	 * equals.
	 */
	private String refund_status_0;

	public String getReturn_code() { return return_code; }
	public String getReturn_msg() { return return_msg; }
	public String getResult_code() { return result_code; }
	public String getErr_code() { return err_code; }
	public String getErr_code_des() { return err_code_des; }
	public String getAppid() { return appid; }
	public String getMch_id() { return mch_id; }
	public String getTransaction_id() { return transaction_id; }
	public String getOut_trade_no() { return out_trade_no; }
	public String getTotal_fee() { return total_fee; }
	public String getFee_type() { return fee_type; }
	public String getCash_fee() { return cash_fee; }
	public String getRefund_count() { return refund_count; }
	public String getOut_refund_no_0() { return out_refund_no_0; }
	public String getRefund_id_0() { return refund_id_0; }
	public String getRefund_channel_0() { return refund_channel_0; }
	public String getRefund_fee_0() { return refund_fee_0; }
	public String getCoupon_refund_fee_0() { return coupon_refund_fee_0; }
	public String getCoupon_refund_count_0() { return coupon_refund_count_0; }
	public String getCoupon_refund_batch_id_0_0() { return coupon_refund_batch_id_0_0; }
	public String getCoupon_refund_id_0_0() { return coupon_refund_id_0_0; }
	public String getCoupon_refund_fee_0_0() { return coupon_refund_fee_0_0; }
	public String getRefund_status_0() { return refund_status_0; }
}
