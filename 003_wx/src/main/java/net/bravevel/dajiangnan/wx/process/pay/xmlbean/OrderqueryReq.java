/*
 * Request body for looking up one order. The caller fills it through setters, and XStream writes
 * the fields as elements.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 查询订单请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class OrderqueryReq extends XmlBean {

	private String appid;
	private String mch_id;
	/**
	 * Both transaction_id and out_trade_no have setters. One left null is left out of the XML,
	 * since XStream skips null fields.
	 */
	private String transaction_id;
	private String out_trade_no;
	private String nonce_str;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setTransaction_id(String transaction_id) { this.transaction_id = transaction_id; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
}
