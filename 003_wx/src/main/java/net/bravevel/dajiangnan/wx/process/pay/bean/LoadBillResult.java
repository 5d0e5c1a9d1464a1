/*
 * Bean for the bill download reply: the request parameters (appid, mch_id, bill_date, bill_type)
 * are held next to the returned text. toString writes every field, bill_data included, as JSON
 * through fastjson.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import com.alibaba.fastjson.JSON;

/**
 * 下载对账单结果,bill_data 为微信支付返回的原文
 */
public class LoadBillResult {

	private String appid;
	private String mch_id;
	private String bill_date;
	private String bill_type;
	private String bill_data;

	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getMch_id() { return mch_id; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public String getBill_date() { return bill_date; }
	public void setBill_date(String bill_date) { this.bill_date = bill_date; }
	public String getBill_type() { return bill_type; }
	public void setBill_type(String bill_type) { this.bill_type = bill_type; }
	public String getBill_data() { return bill_data; }
	public void setBill_data(String bill_data) { this.bill_data = bill_data; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
