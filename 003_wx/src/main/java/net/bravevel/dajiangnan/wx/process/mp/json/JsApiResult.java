/*
 * Bean for the jsapi_ticket reply, with field names matching the JSON keys; toString writes it
 * back out as JSON through fastjson.
 */
package net.bravevel.dajiangnan.wx.process.mp.json;

import com.alibaba.fastjson.JSON;

/**
 * 获取 jsapi_ticket 的应答
 */
public class JsApiResult {

	private String errcode;
	private String errmsg;
	private String ticket;
	/**
	 * An int, so it reads 0 when the reply has no expires_in.
	 */
	private int expires_in;

	public String getErrcode() { return errcode; }
	public void setErrcode(String errcode) { this.errcode = errcode; }
	public String getErrmsg() { return errmsg; }
	public void setErrmsg(String errmsg) { this.errmsg = errmsg; }
	public String getTicket() { return ticket; }
	public void setTicket(String ticket) { this.ticket = ticket; }
	public int getExpires_in() { return expires_in; }
	public void setExpires_in(int expires_in) { this.expires_in = expires_in; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
