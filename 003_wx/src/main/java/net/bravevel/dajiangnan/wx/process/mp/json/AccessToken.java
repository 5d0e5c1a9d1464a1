/*
 * Bean filled from the access_token reply JSON, with field names matching the JSON keys; toString
 * writes it back out as JSON with fastjson.
 */
package net.bravevel.dajiangnan.wx.process.mp.json;

import com.alibaba.fastjson.JSON;

/**
 * 获取 access_token 的应答,出错时带 errcode
 */
public class AccessToken {

	private String access_token;
	/**
	 * Stays 0 when the reply carries no expires_in, as an error reply may not.
	 */
	private int expires_in;
	private String errcode;

	public String getAccess_token() { return access_token; }
	public void setAccess_token(String access_token) { this.access_token = access_token; }
	public int getExpires_in() { return expires_in; }
	public void setExpires_in(int expires_in) { this.expires_in = expires_in; }
	public String getErrcode() { return errcode; }
	public void setErrcode(String errcode) { this.errcode = errcode; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
