/*
 * Request body for creating an order. The caller fills it through setters, and XStream writes the
 * fields out, leaving out the String fields that are null. out_trade_no and time_start also have
 * getters, so the caller can read them back after setting them.
 */
package net.bravevel.dajiangnan.wx.process.pay.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 统一下单请求 (根元素 xml,元素名同字段名)
 */
@XStreamAlias("xml")
public class UnifiedorderReq extends XmlBean {

	private String appid;
	private String mch_id;
	private String device_info;
	private String nonce_str;
	private String body;
	private String detail;
	private String attach;
	private String out_trade_no;
	private String fee_type;
	/**
	 * total_fee is a primitive int, so unlike the String fields it is always written, as 0 if
	 * never set. As an int, its largest value is 2147483647.
	 */
	private int total_fee;
	private String spbill_create_ip;
	/**
	 * time_start and time_expire are plain text; this class neither formats nor checks them.
	 */
	private String time_start;
	private String time_expire;
	private String goods_tag;
	private String notify_url;
	/**
	 * trade_type, openid and product_id are each set independently, and whichever is still null
	 * simply has no element.
	 */
	private String trade_type;
	private String product_id;
	private String limit_pay;
	private String openid;

	public void setAppid(String appid) { this.appid = appid; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public void setDevice_info(String device_info) { this.device_info = device_info; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public void setBody(String body) { this.body = body; }
	public void setDetail(String detail) { this.detail = detail; }
	public void setAttach(String attach) { this.attach = attach; }
	public String getOut_trade_no() { return out_trade_no; }
	public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
	public void setFee_type(String fee_type) { this.fee_type = fee_type; }
	public void setTotal_fee(int total_fee) { this.total_fee = total_fee; }
	public void setSpbill_create_ip(String spbill_create_ip) { this.spbill_create_ip = spbill_create_ip; }
	public String getTime_start() { return time_start; }
	public void setTime_start(String time_start) { this.time_start = time_start; }
	public void setTime_expire(String time_expire) { this.time_expire = time_expire; }
	public void setGoods_tag(String goods_tag) { this.goods_tag = goods_tag; }
	public void setNotify_url(String notify_url) { this.notify_url = notify_url; }
	public void setTrade_type(String trade_type) { this.trade_type = trade_type; }
	public void setProduct_id(String product_id) { this.product_id = product_id; }
	public void setLimit_pay(String limit_pay) { this.limit_pay = limit_pay; }
	public void setOpenid(String openid) { this.openid = openid; }
}
