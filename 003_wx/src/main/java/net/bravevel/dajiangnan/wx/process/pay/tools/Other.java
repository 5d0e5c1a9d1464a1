/*
 * Groups two separate WeChat calls. initShortURL turns a long URL into a short one through the
 * public-account API, using the current access token. downloadbill fetches a merchant bill through
 * the pay API with a signed XML request. The two share nothing beyond Config and the logger.
 */
package net.bravevel.dajiangnan.wx.process.pay.tools;

import com.alibaba.fastjson.JSON;
import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;

import java.util.HashMap;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.process.pay.bean.LoadBillResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.URLShortReult;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.LoadBillReq;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 交互杂项类
 * 获取短链接,下载账单等
 *
 * </pre>
 */
public class Other {
	private static final String INIT_SHORT_URL_url = "https://api.weixin.qq.com/cgi-bin/shorturl?access_token=";
	/**
	 * 下载账单URL
	 */
	private static final String DOWN_LOAD_BILL_URL = "https://api.mch.weixin.qq.com/pay/downloadbill";
	private static Logger logger = Logger.getLogger(Other.class);
	
	/**
	 * 获取短链接
	 * @param longURL
	 * @return
	 */
	public static URLShortReult initShortURL(String longURL){
		// The body is a two-key JSON object: action set to long2short, plus long_url. The access
		// token is appended to the endpoint as a query value, taken from DynamicValue at call
		// time.
		HashMap<String,String> map = new HashMap<>(2);
		map.put("action", "long2short");
		map.put("long_url", longURL);
		String respStr = new HttpTookit().doPost(INIT_SHORT_URL_url+DynamicValue.getAccessToken(), JSON.toJSONString(map));
		logger.info("respJSONStr of getting short url:"+respStr);  
		return JSON.parseObject(respStr, URLShortReult.class);
	}
	
	/**
	 * 下载账单
	 * @param bill_date
	 * @param bill_type
	 * @return
	 */
	public static LoadBillResult downloadbill(String bill_date,String bill_type){
		logger.info("DownLoadBill,request params:bill_date"+bill_date+",bill_type:"+bill_type);
		LoadBillReq xml_req = new LoadBillReq();
		xml_req.setBill_date(bill_date);
		xml_req.setBill_type(bill_type);
		xml_req.setAppid(Config.appid);
		xml_req.setMch_id(Config.mch_id);
		xml_req.setNonce_str(RandomUtil.randStr(32));
		try {
			// The sign is set after bill_date, bill_type, appid, mch_id and the nonce, so that it
			// covers all of them.
			xml_req.setSign(Signature.getSign(xml_req, null, Config.apikey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		logger.debug("DownLoadBill Request XML:\r\n"+xml_req.toString());
		
		String resp_datas = new HttpTookit().doPost(DOWN_LOAD_BILL_URL,xml_req.toString());
		logger.debug("DownLoadBill Response Datas:\r\n"+resp_datas);
		
		// The response is kept unparsed as raw text in bill_data, so an error reply lands there
		// too. The appid, mch_id, date and type are echoed from Config and the request, not read
		// from the response.
		LoadBillResult result = new LoadBillResult();
		result.setAppid(Config.appid);
		result.setMch_id(Config.mch_id);
		result.setBill_date(bill_date);
		result.setBill_type(bill_type);
		result.setBill_data(resp_datas);
		
		logger.info(result.toString());
		
		return result;
	}
}
