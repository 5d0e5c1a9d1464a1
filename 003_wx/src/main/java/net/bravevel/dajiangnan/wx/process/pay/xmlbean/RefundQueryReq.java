/*
 * Request body for a refund lookup, filled through setters and written out field by field by
 * XStream.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 查询退款请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class RefundQueryReq extends XmlBean {

	private String appid;
	private String mch_id;
	private String nonce_str;
	/**
	 * Four identifiers can be set: transaction_id, out_trade_no, out_refund_no and refund_id. Any
	 * left null produces no element, so a caller may send just the ones it has.
	 */
	private String transaction_id;
	private String out_trade_no;
	private String out_refund_no;
	private String refund_id;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public void setTransaction_id(String transaction_id) { this.transaction_id = transaction_id; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public void setOut_refund_no(String out_refund_no) { this.out_refund_no = out_refund_no; }
	public void setRefund_id(String refund_id) { this.refund_id = refund_id; }
}
