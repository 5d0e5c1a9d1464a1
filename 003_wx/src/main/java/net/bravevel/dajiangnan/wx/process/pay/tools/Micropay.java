/*
 * Submits a card-swipe (micropay) charge to WeChat Pay. submitMicropay fills a MicropayReq from
 * Config and the caller's values, signs it with Config.apikey, posts the XML and parses the reply
 * into a MicropayResp. The reply's own signature is checked before its return_code is read, and
 * the outcome is wrapped in a Result.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.MicropayReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.MicropayResp;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 刷卡支付调用类
 * 
 * </pre>
 */
public class Micropay {
	private static Logger logger = Logger.getLogger(Micropay.class);
	private static final String url = "https://api.mch.weixin.qq.com/pay/micropay";
	
	/**
	 * Has three outcomes. If the reply signature fails, it returns a Result with only msg set. If
	 * return_code is SUCCESS, it returns a Result holding the reply. Otherwise it returns null, so
	 * callers must test for null before reading either field.
	 */
	public static Result submitMicropay(String device_info,String body,String detail,String out_trade_no
			,int total_fee,String spbill_create_ip,String auth_code){
		
		MicropayReq micropayReq = new MicropayReq(); 
		micropayReq.setAppid(Config.appid);
		micropayReq.setMch_id(Config.mch_id);
		micropayReq.setDevice_info(device_info);
		micropayReq.setNonce_str(RandomUtil.randStr(32));
		micropayReq.setBody(body);
		micropayReq.setDetail(detail);
		micropayReq.setOut_trade_no(out_trade_no);
		// total_fee is sent as its decimal text; for example, 100 becomes "100".
		micropayReq.setTotal_fee(""+total_fee);
		micropayReq.setSpbill_create_ip(spbill_create_ip);
		micropayReq.setAuth_code(auth_code);
		
		try {
			// Signing comes after every other field is set, since the signature covers them.
			micropayReq.setSign(Signature.getSign(micropayReq, null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		logger.debug("提交刷卡支付请求参数如下\r\n"+micropayReq);
		
		String xmlstr = new HttpTookit().doPost(url,micropayReq.toString());
		
		MicropayResp micropayResp = XStreamHelper.toBean(xmlstr,MicropayResp.class);
		logger.debug("提交刷卡支付应答内容如下\r\n"+micropayResp);
		//签名验证
		if(!micropayResp.islegalSign(Config.apikey)){
			Result result = new Result();
			result.setMsg("MicropayResp UnlegalSign");
			return result;
		}
		
		if(micropayResp.getReturn_code().equals("SUCCESS")){
			Result result = new Result();
			result.setMicropayResp(micropayResp);
			return result;
		}else{
			return null;
		}
	}
	
	/**
	 * Holds either msg or micropayResp, never both, as set by submitMicropay.
	 */
	public static class Result{
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public MicropayResp getMicropayResp() {
			return micropayResp;
		}

		public void setMicropayResp(MicropayResp micropayResp) {
			this.micropayResp = micropayResp;
		}

		private MicropayResp micropayResp;
	}
}
