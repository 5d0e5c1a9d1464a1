/*
 * Holds the errcode, errmsg and short_url of a long-to-short link answer. toString renders it as
 * JSON through fastjson, which reads the getters, so the keys match the field names.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import com.alibaba.fastjson.JSON;

/**
 * 长链接转短链接结果
 */
public class URLShortReult {

	private String errcode;
	private String errmsg;
	private String short_url;

	public String getErrcode() { return errcode; }
	public void setErrcode(String errcode) { this.errcode = errcode; }
	public String getErrmsg() { return errmsg; }
	public void setErrmsg(String errmsg) { this.errmsg = errmsg; }
	public String getShort_url() { return short_url; }
	public void setShort_url(String short_url) { this.short_url = short_url; }

	/**
	 * fastjson leaves null fields out by default, so an answer without short_url prints without
	 * that key.
	 */
	@Override
	public String toString() { return JSON.toJSONString(this); }
}
