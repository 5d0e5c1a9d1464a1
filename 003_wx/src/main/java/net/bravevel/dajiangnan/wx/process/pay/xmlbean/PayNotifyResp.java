/*
 * Reply sent back for a payment callback. The caller sets the two values and XStream writes them,
 * leaving out either one that is still null.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 支付结果通知的应答 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class PayNotifyResp extends XmlBean {

	private String return_code;
	private String return_msg;

	public void setReturn_code(String return_code) { this.return_code = return_code; }
	public void setReturn_msg(String return_msg) { this.return_msg = return_msg; }
}
