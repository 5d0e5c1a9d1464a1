/*
 * Places a unified order for QR-code or official-account payment and returns the prepay id along
 * with the merchant order number it generated. get derives the payment notify URL from the
 * incoming servlet request. It then has getUnifiedorderReq build and sign the request from Config
 * and the Product, and posts it over plain HTTP. A response whose signature fails against the API
 * key is rejected by throwing UnifiedorderRespUnlegalSign.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.date.DateUtil;
import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.PathDefine;
import net.bravevel.dajiangnan.wx.process.pay.Scan_qrcode_notify;
import net.bravevel.dajiangnan.wx.process.pay.bean.Product;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.UnifiedorderReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.UnifiedorderResp;

import org.apache.log4j.Logger;

/**
 * 统一下单
 *
 */
public class Unifiedorder {
	private static Logger logger = Logger.getLogger(Scan_qrcode_notify.class);
	private final static String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	/**
	 * 统一下单超时时长
	 */
	private final static int unified_order_time_expire = 10;

	/**
	 * 订单id String(32)
	 * prepayid 预支付交易id String(64)
	 *
	 */
	public static class Result{
		private String orderid;
		private String prepayid;
		public String getOrderid() {
			return orderid;
		}
		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}
		public String getPrepayid() {
			return prepayid;
		}
		public void setPrepayid(String prepayid) {
			this.prepayid = prepayid;
		}
	}
	/**
	 * 统一下单类型
	 * NATIVE 扫码支付
	 * JSAPI 公众号支付
	 */
	public enum TradeType{
		NATIVE,JSAPI
	}
	/**
	 * 统一下单 扫码 / 公众帐号共用
	 */
	public static Result get(HttpServletRequest req,String openid,Product product,TradeType tradeType) throws UnifiedorderRespUnlegalSign {
		//自定义参数--回调地址
		final String remoteAddr = req.getRemoteAddr();
		final String reqUrl = req.getRequestURL().toString();
		final String payNotifyUrl = reqUrl.substring(0, reqUrl.lastIndexOf("/"))+"/"+PathDefine.PAYED_PATH+".wx";
		
		final UnifiedorderReq unifiedorderReq = getUnifiedorderReq(openid,product,payNotifyUrl,remoteAddr,tradeType);
		
		logger.debug("发送的统一下单请求参数如下\r\n" + unifiedorderReq);
		
		final String xmlStr = new HttpTookit().doPost(url, unifiedorderReq.toString());
		
		final UnifiedorderResp unifiedorderResp = XStreamHelper.toBean(xmlStr, UnifiedorderResp.class);
		
		logger.debug("接收统一下单应答内容如下\r\n" + unifiedorderResp);
		
		// The signature check is the only validation of the response here; a response that passes
		// has its prepay_id returned as is.
		if(!unifiedorderResp.islegalSign(Config.apikey)) {
			throw new UnifiedorderRespUnlegalSign();
		}
		final Result result = new Result();
		result.setPrepayid(unifiedorderResp.getPrepay_id());
		// The order id is read from the request bean because it is generated locally in
		// getUnifiedorderReq, not returned by the gateway.
		result.setOrderid(unifiedorderReq.getOut_trade_no());
		return result;
	}
	/**
	 * 生成统一下单请求体
	 */
	private static UnifiedorderReq getUnifiedorderReq(String openid,Product product,
			String payNotifyUrl,String remoteAddr,TradeType tradeType) {
		final UnifiedorderReq unifiedorderReq = new UnifiedorderReq();
		unifiedorderReq.setOpenid(openid);
		unifiedorderReq.setAppid(Config.appid);
		unifiedorderReq.setMch_id(Config.mch_id);
		unifiedorderReq.setProduct_id(product.getProductid());
		unifiedorderReq.setTime_start(DateUtil.getCurDateTimeFormat("yyyyMMddHHmmss"));

		try {
			// Expiry is time_start plus 10 minutes, in the same yyyyMMddHHmmss format. A
			// ParseException is only printed, leaving time_expire unset.
			unifiedorderReq.setTime_expire(DateUtil.afterNMinutesDate(unifiedorderReq.getTime_start(), unified_order_time_expire, "yyyyMMddHHmmss"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		unifiedorderReq.setNonce_str(RandomUtil.randStr(32));
		unifiedorderReq.setFee_type("CNY");
		
		// A null tradeType matches neither branch and leaves trade_type unset.
		if(tradeType == TradeType.JSAPI) {
			unifiedorderReq.setTrade_type("JSAPI");
		}
		if(tradeType == TradeType.NATIVE) {
			unifiedorderReq.setTrade_type("NATIVE");
		}
		
		//商户订单号: 秒级时间戳 + 22位随机串
		unifiedorderReq.setOut_trade_no((System.currentTimeMillis()/1000)+RandomUtil.randStr(22));
		unifiedorderReq.setBody(product.getBody());
		unifiedorderReq.setDetail(product.getDetail());
		unifiedorderReq.setAttach("noAttach");
		unifiedorderReq.setTotal_fee(product.getFee());
		unifiedorderReq.setNotify_url(payNotifyUrl);
		unifiedorderReq.setDevice_info("WEB");
		unifiedorderReq.setSpbill_create_ip(remoteAddr);
		unifiedorderReq.setGoods_tag("");
		unifiedorderReq.setLimit_pay("no_credit");
		
		try {
			// Signing runs after every field above is set so that all of them are covered by the
			// sign.
			unifiedorderReq.setSign(Signature.getSign(unifiedorderReq, null, Config.apikey));
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
		}
		
		return unifiedorderReq;
	}
	
	/**
	 * 统一下单resp未合法
	 *
	 */
	public static class UnifiedorderRespUnlegalSign extends Exception{
		public UnifiedorderRespUnlegalSign() {
			super();
		}
		public UnifiedorderRespUnlegalSign(String msg) {
			super(msg);
		}
		/**
		 * generated serialVersionUID
		 */
		private static final long serialVersionUID = 4525489381606735161L;
		
	}
}
