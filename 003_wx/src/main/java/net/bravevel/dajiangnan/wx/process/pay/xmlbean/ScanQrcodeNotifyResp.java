/*
 * Reply to a scan callback: the caller sets the values through setters, and XStream writes them as
 * XML. Only prepay_id also has a getter, so it alone can be read back after being set.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 扫码支付回调的应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class ScanQrcodeNotifyResp extends XmlBean {

	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String nonce_str;
	/**
	 * Left unset, prepay_id stays null and is absent from the written XML rather than empty.
	 */
	private String prepay_id;
	private String result_code;
	private String err_code_des;

	public void setReturn_code(String return_code) { this.return_code = return_code; }
	public void setReturn_msg(String return_msg) { this.return_msg = return_msg; }
	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public String getPrepay_id() { return prepay_id; }
	public void setPrepay_id(String prepay_id) { this.prepay_id = prepay_id; }
	public void setResult_code(String result_code) { this.result_code = result_code; }
	public void setErr_code_des(String err_code_des) { this.err_code_des = err_code_des; }
}
