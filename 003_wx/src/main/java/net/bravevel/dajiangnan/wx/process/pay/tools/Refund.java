/*
 * Wraps the WeChat Pay refund and refund-query calls as two static methods. Each method fills an
 * XML request bean from its arguments and the shared Config values (appid, mch_id, apikey) and
 * adds a 32-character nonce. It signs the bean last, posts the bean's string form, and maps the
 * parsed response bean into a result bean. Refunds go over HTTPS with the client certificate named
 * by Config.pkcs12FileName, while queries use the plain HttpTookit. Both methods log the incoming
 * parameters and the final result.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.httpClient.HttpsTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundQueryResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundResult;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.RefundQueryReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.RefundQueryResp;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.RefundReq;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.RefundResp;

import org.apache.log4j.Logger;

public class Refund {
	private static final String REFUND_URL = "https://api.mch.weixin.qq.com/secapi/pay/refund";
	private static final String REFUND_QUERY_URL = "https://api.mch.weixin.qq.com/pay/refundquery";
	
	private static Logger logger = Logger.getLogger(Refund.class);
	
	/**
	 * Issues a refund for one order and returns a RefundResult. A return_code of "-1" marks a
	 * failure caught locally before or during the request; any other code and message come from
	 * the gateway response.
	 */
	public static RefundResult refund(String transaction_id, 
			String out_trade_no, String out_refund_no, 
			int total_fee, int refund_fee, String op_user_id)
	{
		logger.info("Refund operation,request:{transaction_id:" + transaction_id + ",out_trade_no:"
		 + out_trade_no + ",out_refund_no:" + out_refund_no + ",total_fee:" + total_fee + ",refund_fee:" + refund_fee
		 + ",op_user_id:" + op_user_id + "}");
		RefundResult result = new RefundResult();
		// Only full refunds pass this check: total_fee 100 with refund_fee 100 continues, while
		// refund_fee 50 returns -1 here and no request is sent.
		if (refund_fee != total_fee) {
			result.setReturn_code("-1");
			result.setReturn_msg("The count of refund_fee and total_fee must be equal");
			logger.info("Refund operation,response:" + result.toString());
			return result;
		}
		RefundReq xml_req = new RefundReq();
		xml_req.setAppid(Config.appid);
		xml_req.setMch_id(Config.mch_id);
		xml_req.setNonce_str(RandomUtil.randStr(32));
		xml_req.setOut_refund_no(out_refund_no);
		xml_req.setRefund_fee(String.valueOf(refund_fee));
		xml_req.setTotal_fee(String.valueOf(total_fee));
		// Only one order key is sent. A non-empty transaction_id wins and out_trade_no is ignored;
		// a null or "" transaction_id falls back to out_trade_no.
		if (transaction_id != null && transaction_id.length() > 0) {
			xml_req.setTransaction_id(transaction_id);
		}
		else {
			xml_req.setOut_trade_no(out_trade_no);
		}
		// An absent or empty operator id defaults to the merchant id from Config.
		if (op_user_id == null || op_user_id.length() == 0) {
			op_user_id = Config.mch_id;
		}
		xml_req.setOp_user_id(op_user_id);
		
		try {
			// The sign is computed from the bean's field values and the API key after every other
			// field is set, so a field set later would not be covered by it.
			xml_req.setSign(Signature.getSign(xml_req, null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		String pkcs12FileName = Config.pkcs12FileName;
		String pics_pass = Config.pics_pass;
		String xml_resp = "";
		try {
			logger.debug("Request of refund:\r\n" + xml_req);
			// The refund endpoint is called with a client certificate, so the HTTPS client is
			// built from the PKCS12 file and its password.
			HttpsTookit httpsTookit = new HttpsTookit(pkcs12FileName, pics_pass);
			xml_resp = httpsTookit.doPost(REFUND_URL, xml_req.toString());
			logger.debug("Response of refund:\r\n" + xml_resp);
		}
		catch(Exception e) {	
			logger.error(e);
			e.printStackTrace();
			result.setReturn_code("-1");
			result.setReturn_msg("Exception happened" + e);
			logger.info("Refund operation,response:" + result.toString());
			return result;
		}
		
		RefundResp resp = XStreamHelper.toBean(xml_resp, RefundResp.class);
		// Only a SUCCESS return_code copies the full refund details into the result; any other
		// code leaves just return_code and return_msg set.
		if (resp.getReturn_code().equals("SUCCESS")) {
			RefundResp rresp = XStreamHelper.toBean(xml_resp, RefundResp.class);
			result.setReturn_code(rresp.getReturn_code());
			result.setReturn_msg(rresp.getReturn_msg());
			result.setAppid(rresp.getAppid());
			result.setCash_fee(rresp.getCash_fee());
			result.setCash_refund_fee(rresp.getCash_refund_fee());
			result.setCoupon_refund_count(rresp.getCoupon_refund_count());
			result.setCoupon_refund_fee(rresp.getCoupon_refund_fee());
			result.setCoupon_refund_id(rresp.getCoupon_refund_id());
			result.setMch_id(rresp.getMch_id());
			result.setOut_refund_no(rresp.getOut_refund_no());
			result.setOut_trade_no(rresp.getOut_trade_no());
			result.setRefund_channel(rresp.getRefund_channel());
			result.setRefund_fee(rresp.getRefund_fee());
			result.setRefund_id(rresp.getRefund_id());
			result.setTotal_fee(rresp.getTotal_fee());
			result.setTransaction_id(rresp.getTransaction_id());
		}
		else {
			result.setReturn_code(resp.getReturn_code());
			result.setReturn_msg(resp.getReturn_msg());
		}
		logger.info("Refund operation,response:" + result.toString());
		return result;
	}
	
	/**
	 * Queries refunds for an order. All four keys are copied into the request exactly as passed,
	 * nulls included, so the caller decides which ones identify the refund.
	 */
	public static RefundQueryResult refundQuery(String transaction_id,
							 String out_trade_no, 
							 String out_refund_no, 
							 String refund_id)
	{
		logger.info("RefundQuery, request params {transaction_id:" + transaction_id + 
				",out_trade_no:" + out_trade_no + ",out_refund_no:" + out_refund_no
				+ ",refund_id:" + refund_id);
		RefundQueryResult result = new RefundQueryResult();
		RefundQueryReq xml_req = new RefundQueryReq();
		xml_req.setTransaction_id(transaction_id);
		xml_req.setOut_refund_no(out_refund_no);
		xml_req.setOut_trade_no(out_trade_no);
		xml_req.setRefund_id(refund_id);
		xml_req.setAppid(Config.appid);
		xml_req.setMch_id(Config.mch_id);
		xml_req.setNonce_str(RandomUtil.randStr(32));
		// If signing throws, the method returns early with result_code -1 and sends no request.
		try {
			xml_req.setSign(Signature.getSign(xml_req, null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			result.setResult_code("-1");
			result.setReturn_msg("Exception happened." + e);
			return result;
		}
		logger.debug("RefundQuery Request XML:\r\n" + xml_req.toString());
		// Unlike refund, the query goes through the plain HTTP client with no certificate, and no
		// exception handling wraps this call.
		String xml_resp = new HttpTookit().doPost(REFUND_QUERY_URL, xml_req.toString());
		logger.debug("RefundQuery Response XML:\r\n" + xml_resp);
		RefundQueryResp obj_resp = XStreamHelper.toBean(xml_resp, RefundQueryResp.class);
		// return_code and return_msg are copied for every response. The detail fields, including
		// the _0 and _0_0 suffixed ones, are copied only when return_code is SUCCESS.
		result.setReturn_code(obj_resp.getReturn_code());
		result.setReturn_msg(obj_resp.getReturn_msg());
		if (obj_resp.getReturn_code().equals("SUCCESS")) {
			result.setResult_code(obj_resp.getResult_code());
			result.setAppid(obj_resp.getAppid());
			result.setCash_fee(obj_resp.getCash_fee());
			result.setCoupon_refund_batch_id_0_0(obj_resp.getCoupon_refund_batch_id_0_0());
			result.setCoupon_refund_count_0(obj_resp.getCoupon_refund_count_0());
			result.setCoupon_refund_fee_0(obj_resp.getCoupon_refund_fee_0());
			result.setCoupon_refund_fee_0_0(obj_resp.getCoupon_refund_fee_0_0());
			result.setCoupon_refund_id_0_0(obj_resp.getCoupon_refund_id_0_0());
			result.setErr_code(obj_resp.getErr_code());
			result.setErr_code_des(obj_resp.getErr_code_des());
			result.setFee_type(obj_resp.getFee_type());
			result.setMch_id(obj_resp.getMch_id());
			result.setOut_refund_no_0(obj_resp.getOut_refund_no_0());
			result.setOut_trade_no(obj_resp.getOut_trade_no());
			result.setRefund_channel_0(obj_resp.getRefund_channel_0());
			result.setRefund_count(obj_resp.getRefund_count());
			result.setRefund_fee_0(obj_resp.getRefund_fee_0());
			result.setRefund_id_0(obj_resp.getRefund_id_0());
			result.setRefund_status_0(obj_resp.getRefund_status_0());
			result.setReturn_msg(obj_resp.getReturn_msg());
			result.setTotal_fee(obj_resp.getTotal_fee());
			result.setTransaction_id(obj_resp.getTransaction_id());	
		}
		logger.info("RefundQuery, result:" + result.toString());
		return result;
	}
}
