/*
 * Request body for a refund. The caller sets the identifiers and amounts, and XStream writes the
 * fields out, skipping any left null.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 申请退款请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class RefundReq extends XmlBean {

	private String appid;
	private String mch_id;
	private String nonce_str;
	private String transaction_id;
	private String out_trade_no;
	private String out_refund_no;
	/**
	 * total_fee and refund_fee are both Strings supplied by the caller. This class checks neither
	 * that they are numbers nor that refund_fee stays within total_fee.
	 */
	private String total_fee;
	private String refund_fee;
	private String op_user_id;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public void setTransaction_id(String transaction_id) { this.transaction_id = transaction_id; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public void setOut_refund_no(String out_refund_no) { this.out_refund_no = out_refund_no; }
	public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
	public void setRefund_fee(String refund_fee) { this.refund_fee = refund_fee; }
	public void setOp_user_id(String op_user_id) { this.op_user_id = op_user_id; }
}
