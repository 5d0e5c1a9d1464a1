/*
 * Request body asking for a bill file. The caller sets each value, and XStream reads the fields
 * directly when writing the XML.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 下载对账单请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class LoadBillReq extends XmlBean {

	private String appid;
	private String mch_id;
	private String nonce_str;
	/**
	 * bill_date is passed through exactly as given; this class checks no format.
	 */
	private String bill_date;
	private String bill_type;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public void setBill_date(String bill_date) { this.bill_date = bill_date; }
	public void setBill_type(String bill_type) { this.bill_type = bill_type; }
}
