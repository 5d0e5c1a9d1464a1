/*
 * Parsed callback from a product code scan. All six fields are filled by XStream, but only openid
 * and product_id can be read through getters.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 扫码支付回调 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class ScanQrcodeNotifyReq extends XmlBean {

	private String appid;
	private String openid;
	private String mch_id;
	private String is_subscribe;
	private String nonce_str;
	private String product_id;

	public String getOpenid() { return openid; }
	public String getProduct_id() { return product_id; }
}
