/*
 * Holds a parsed close-order answer. XStream fills the fields by reflection, so there are no
 * setters, and any element absent from the answer leaves its field null.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 关闭订单应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class CloseOrderResp extends XmlBean {

	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String nonce_str;
	/**
	 * Every value stays a String; callers compare codes as text and must allow for null when an
	 * element was not sent.
	 */
	private String result_code;
	private String result_msg;
	private String err_code;
	private String err_code_des;

	public String getReturn_code() { return return_code; }
	public String getReturn_msg() { return return_msg; }
	public String getAppid() { return appid; }
	public String getMch_id() { return mch_id; }
	public String getNonce_str() { return nonce_str; }
	public String getResult_code() { return result_code; }
	public String getResult_msg() { return result_msg; }
	public String getErr_code() { return err_code; }
	public String getErr_code_des() { return err_code_des; }
}
