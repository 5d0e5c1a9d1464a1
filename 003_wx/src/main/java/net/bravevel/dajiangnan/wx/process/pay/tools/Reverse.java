/*
 * Cancels an order through the certificate-protected reverse endpoint, keyed by either the WeChat
 * transaction id or the merchant order number. Each public method passes one key, with null for
 * the other, to reverse. reverse builds and signs the request from Config and posts it with the
 * PKCS12 client certificate. It then checks the response signature against the API key and wraps
 * the outcome in Result.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.httpClient.HttpsTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.ReverseReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.ReverseResp;

import org.apache.log4j.Logger;

/**
 * 撤销订单
 *
 */
public class Reverse {
	private static Logger logger = Logger.getLogger(Reverse.class);
	private final static String url = "https://api.mch.weixin.qq.com/secapi/pay/reverse";
	/**
	 * 用微信生成的订单号 撤销订单
	 * @param transaction_id 微信生成的订单号
	 */
	public static Result reverseByTransactionId(String transaction_id) {
		return reverse(transaction_id, null);
	}
	/**
	 * 用自定义生成的商户订单号 撤销订单
	 */
	public static Result reverseByOutTradeNo(String out_trade_no) {
		return reverse(null, out_trade_no);
	}
	/**
	 * 撤销订单 通用
	 */
	private static Result reverse(String transaction_id, String out_trade_no) {
			ReverseReq reverseReq = new ReverseReq();
			reverseReq.setAppid(Config.appid);
			reverseReq.setMch_id(Config.mch_id);
			// Only non-null keys are set, so if both are null neither key is sent.
			if(transaction_id!=null) {
				reverseReq.setTransaction_id(transaction_id);
			}
			if(out_trade_no!=null) {
				reverseReq.setOut_trade_no(out_trade_no);
			}
			reverseReq.setNonce_str(RandomUtil.randStr(32));
			// Signing comes after every field is set so that the sign covers the nonce and
			// whichever key was chosen.
			try {
				reverseReq.setSign(Signature.getSign(reverseReq, null, Config.apikey));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			logger.debug("撤销订单请求参数如下\r\n" + reverseReq);
			
			String xmlStr = null;
			try {
				xmlStr = new HttpsTookit(Config.pkcs12FileName, Config.pics_pass).doPost(url, reverseReq.toString());
			} catch (Exception e) {
				logger.error(e);
				e.printStackTrace();
				return null;
			}
			
			ReverseResp reverseResp = XStreamHelper.toBean(xmlStr, ReverseResp.class);
			
			logger.debug("撤销订单应答内容如下\r\n" + reverseResp);
			
			//是否合法签名
			if(!reverseResp.islegalSign(Config.apikey)) {
				//非法签名
				Result result = new Result();
				result.setMsg("ReverseResp UnlegalSign");
				return result;
			}
			
			//整理返回内容
			if(reverseResp.getReturn_code().equals("SUCCESS")) {
				//请求成功
				Result result = new Result();
				result.setReverseResp(reverseResp);
				return result;
			}else {
				//请求失败
				return null;
			}
	}
	/**
	 * 返回结果
	 */
	public static class Result{
		private String msg;
		private ReverseResp reverseResp;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public ReverseResp getReverseResp() {
			return reverseResp;
		}

		public void setReverseResp(ReverseResp reverseResp) {
			this.reverseResp = reverseResp;
		}
		
	}
}
