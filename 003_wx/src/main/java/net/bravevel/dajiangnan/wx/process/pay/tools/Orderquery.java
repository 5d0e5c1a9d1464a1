/*
 * Queries an order's payment state at WeChat Pay, by either the WeChat transaction id or the
 * merchant order number. Each public entry point sets one identifier and hands the request to
 * query. query adds the Config appid, mch_id and a nonce, signs the request, posts the XML,
 * verifies the reply's signature and wraps the outcome in a Result.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.OrderqueryReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.OrderqueryResp;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 查询订单支付状态
 *
 * </pre>
 */
public class Orderquery {
	private static Logger logger = Logger.getLogger(Orderquery.class);
	private static final String url = "https://api.mch.weixin.qq.com/pay/orderquery";
	
	/**
	 * 通过微信订单号查询订单
	 * @param transaction_id
	 * @return
	 */
	public static Result queryByTransactionId(String transaction_id){
		OrderqueryReq orderqueryReq = new OrderqueryReq(); 
		orderqueryReq.setTransaction_id(transaction_id);
		return query(orderqueryReq);
	}
	/**
	 * 通过商户订单号查询订单
	 * @param orderid
	 * @return
	 */
	public static Result queryByOrderid(String orderid){
		OrderqueryReq orderqueryReq = new OrderqueryReq(); 
		orderqueryReq.setOut_trade_no(orderid);
		return query(orderqueryReq);
	}
	
	/**
	 * The identifier must already be set when this runs, because the signature computed here
	 * covers it along with appid, mch_id and the 32-character nonce.
	 */
	private static Result query(OrderqueryReq orderqueryReq){
		orderqueryReq.setAppid(Config.appid);
		orderqueryReq.setMch_id(Config.mch_id);
		orderqueryReq.setNonce_str(RandomUtil.randStr(32));
		try {
			orderqueryReq.setSign(Signature.getSign(orderqueryReq, null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		logger.debug("发送的订单查询请求参数如下\r\n"+orderqueryReq);
		
		String xmlstr = new HttpTookit().doPost(url,orderqueryReq.toString());
		
		OrderqueryResp orderqueryResp = XStreamHelper.toBean(xmlstr,OrderqueryResp.class);
		logger.debug("接收订单查询应答内容如下\r\n"+orderqueryResp);
		//签名验证
		if(!orderqueryResp.islegalSign(Config.apikey)){
			Result result = new Result();
			result.setMsg("OrderqueryResp UnlegalSign");
			return result;
		}
		
		if(orderqueryResp.getReturn_code().equals("SUCCESS")){
			Result result = new Result();
			result.setOrderqueryResp(orderqueryResp);
			return result;
		}else{
			return null;
		}
	}
	
	/**
	 * Carries either msg or orderqueryResp, never both, as filled by query.
	 */
	public static class Result{
		private String msg;
		private OrderqueryResp orderqueryResp;
		
		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public OrderqueryResp getOrderqueryResp() {
			return orderqueryResp;
		}

		public void setOrderqueryResp(OrderqueryResp orderqueryResp) {
			this.orderqueryResp = orderqueryResp;
		} 
	}
}
