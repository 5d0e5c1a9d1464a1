/*
 * Closes a merchant order at WeChat Pay. closeOrder builds a CloseOrderReq from the order number
 * and Config values, signs it with Config.apikey, posts the XML and parses the reply into a
 * CloseOrderResp. The reply is then copied into a CloseOrderResult, which is always returned and
 * never null.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.bean.CloseOrderResult;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.CloseOrderReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.CloseOrderResp;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 关闭订单
 * </pre>
 */
public class Orderclose {
	private static Logger logger = Logger.getLogger(Orderclose.class);
	/**
	 * 关闭订单请求URL
	 */
	private static final String CLOSE_ORDER_URL = "https://api.mch.weixin.qq.com/pay/closeorder";
	
	public static CloseOrderResult closeOrder(String out_trade_no){
		logger.info("Colse order,out_trade_no:"+out_trade_no);
		CloseOrderReq req = new CloseOrderReq();
		
		//out_trade_no mch_id appid nonce_str sign
		req.setOut_trade_no(out_trade_no);
		req.setAppid(Config.appid);
		req.setMch_id(Config.mch_id);
		req.setNonce_str(RandomUtil.randStr(32));
		
		try {
			// The sign is set last because it is computed over the order number, appid, mch_id and
			// nonce set above.
			req.setSign(Signature.getSign(req,null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		logger.debug("CloseOrder Request XML:\r\n"+req.toString());
		
		String xml_resp_str = new HttpTookit().doPost(CLOSE_ORDER_URL,req.toString());
		logger.debug("CloseOrder Response XML:\r\n"+xml_resp_str);
		CloseOrderResp resp = XStreamHelper.toBean(xml_resp_str, CloseOrderResp.class);
		
		CloseOrderResult result = new CloseOrderResult();
		// Only a SUCCESS return_code carries the business fields, so all of them are copied. Any
		// other code copies just return_code and return_msg and leaves the rest of the result
		// unset. The reply's sign is copied as received.
		if(resp.getReturn_code().equals("SUCCESS")){
			result.setReturn_code(resp.getReturn_code());
			result.setReturn_msg(resp.getReturn_msg());
			result.setResult_code(resp.getResult_code());
			result.setAppid(resp.getAppid());
			result.setMch_id(resp.getMch_id());
			result.setNonce_str(resp.getNonce_str());
			result.setSign(resp.getSign());
			result.setErr_code(resp.getErr_code());
			result.setErr_code_des(resp.getErr_code_des());
		}else{
			result.setReturn_code(resp.getReturn_code());
			result.setReturn_msg(resp.getReturn_msg());
		}
		
		logger.info("Colse order result"+result.toString());
		
		return result;
	}
}
