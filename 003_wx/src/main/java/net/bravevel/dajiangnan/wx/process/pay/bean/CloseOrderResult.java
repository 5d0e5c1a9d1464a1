/*
 * Bean for the close-order reply. Every field is a String named after its reply key, so values are
 * kept as received without any parsing. The fields fall into three groups: the call status
 * (return_code, return_msg), the business result (result_code, err_code, err_code_des), and the
 * echoed identifiers and signature. toString writes the bean out as JSON through fastjson.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import com.alibaba.fastjson.JSON;

/**
 * 关闭订单结果
 */
public class CloseOrderResult {

	private String return_code;
	private String return_msg;
	/**
	 * The business outcome, kept apart from return_code, which holds the status of the call
	 * itself.
	 */
	private String result_code;
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String sign;
	/**
	 * err_code and err_code_des describe a failed result and stay null when the reply has none.
	 */
	private String err_code;
	private String err_code_des;

	public String getReturn_code() { return return_code; }
	public void setReturn_code(String return_code) { this.return_code = return_code; }
	public String getReturn_msg() { return return_msg; }
	public void setReturn_msg(String return_msg) { this.return_msg = return_msg; }
	public String getResult_code() { return result_code; }
	public void setResult_code(String result_code) { this.result_code = result_code; }
	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getMch_id() { return mch_id; }
	public void setMch_id(String mch_id) { this.mch_id = mch_id; }
	public String getNonce_str() { return nonce_str; }
	public void setNonce_str(String nonce_str) { this.nonce_str = nonce_str; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public String getErr_code() { return err_code; }
	public void setErr_code(String err_code) { this.err_code = err_code; }
	public String getErr_code_des() { return err_code_des; }
	public void setErr_code_des(String err_code_des) { this.err_code_des = err_code_des; }

	@Override
	public String toString() { return JSON.toJSONString(this); }
}
