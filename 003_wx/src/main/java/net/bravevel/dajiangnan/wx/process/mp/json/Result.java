/*
 * Bean holding only errcode and errmsg, for replies that carry nothing else; toString writes it as
 * JSON through fastjson.
 */
package net.bravevel.dajiangnan.wx.process.mp.json;

import com.alibaba.fastjson.JSON;

/**
 * 微信接口的通用应答
 */
public class Result {

	private String errcode;
	private String errmsg;

	public String getErrcode() { return errcode; }
	public void setErrcode(String errcode) { this.errcode = errcode; }
	public String getErrmsg() { return errmsg; }
	public void setErrmsg(String errmsg) { this.errmsg = errmsg; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
