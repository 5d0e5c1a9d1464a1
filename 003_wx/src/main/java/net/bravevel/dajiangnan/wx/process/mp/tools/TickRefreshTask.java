/*
 * Keeps the access token, JS API ticket and server IP list current. Each timer run fetches a new
 * token and, only if that succeeds, the IP list and then the ticket, whose requests use the token
 * just stored. Readers poll once a second until values exist, then read under the same class lock
 * the refresh holds, so a read waits out a refresh in progress. A failed fetch keeps the previous
 * value, so readers keep getting the last good one.
 */
package net.bravevel.dajiangnan.wx.process.mp.tools;

import com.alibaba.fastjson.JSON;
import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;

import java.util.TimerTask;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.mp.json.AccessToken;
import net.bravevel.dajiangnan.wx.process.mp.json.Ips;
import net.bravevel.dajiangnan.wx.process.mp.json.JsApiResult;
import net.bravevel.dajiangnan.wx.process.mp.json.Result;

import org.apache.log4j.Logger;

/**
 * 定时刷新token
 */
public class TickRefreshTask extends TimerTask{

	private static Logger logger = Logger.getLogger(TickRefreshTask.class);
	
	private static final String access_tocket_urlPrefix = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential";
	private static final String jsapi_ticket_urlPrefix = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?";
	private static final String get_weixin_server_ip_urlPrefix = "https://api.weixin.qq.com/cgi-bin/getcallbackip?";
	
    /**
     * An empty string means not fetched yet, and the getters loop on that; volatile lets the
     * polling threads see the timer thread's writes without taking the lock.
     */
    private volatile String access_token  = "";
    private volatile String jsapi_ticket = "";
    /**
     * Stays null until the first successful IP fetch; getIps polls on it.
     */
    private volatile Ips ips = null;
    
    /**
     * 提供给外部线程取出 可用的token，封装线程同步
     * @return
     */
    public String getAccessToken(){
    	// Checks again every second, with no limit. An interrupt ends the wait, keeping the
    	// interrupt status, and the value is returned as it is.
    	while(access_token.equals("") || jsapi_ticket.equals("")){
        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
    	}
    	synchronized (TickRefreshTask.class) {
    		return access_token;
		}
    }
    
    /**
     * 提供给外部线程取出 可用的js_ticket，封装线程同步
     * @return
     */
    public String getJsApiTicket(){
    	// Same wait as getAccessToken: both the token and the ticket must be non-empty before
    	// either one is returned.
    	while(access_token.equals("") || jsapi_ticket.equals("")){
        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
    	}
    	synchronized (TickRefreshTask.class) {
    		return jsapi_ticket;
		}
    }
    
    /**
     * 提供给外部线程取出 微信服务器ip信息
     * @return
     */
    public Ips getIps(){
    	// Null until the first successful IP fetch. Until then the caller polls each second,
    	// without limit; an interrupt ends the wait, keeping the interrupt status.
    	while(true){
    	if(ips != null){
    		synchronized (TickRefreshTask.class) {
        		return ips;
    		}
    	}
    	try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return ips;
		}
    	}
    }
    
    @Override
    public void run() {
        try {
			// The class lock is held across all three network calls, so a reader that reaches its
			// synchronized block waits until the whole refresh ends.
			synchronized (TickRefreshTask.class) {
				String access_token_tmp = getAccessToken_();
				if(access_token_tmp != null){
					// Stored before the next two calls because getIPs and getJsApiTicket_ build
					// their URLs from this field.
					access_token = access_token_tmp;
					Ips ips_tmp = getIPs();
					if(ips_tmp != null){
						ips = ips_tmp;
					}
					String jsapi_ticket_tmp = getJsApiTicket_();
					if(jsapi_ticket_tmp != null){
						jsapi_ticket = jsapi_ticket_tmp;
					}
				}
			}
		} catch (Throwable t) {
			// Catching Throwable keeps any failure from escaping run, which would cancel the Timer
			// and stop every later refresh.
			t.printStackTrace();
		}
	}
    
    /**
     * 获取accessToken
     */
    private String getAccessToken_() {

		String url = access_tocket_urlPrefix + "&appid="
				+ Config.appid + "&secret="
				+ Config.appSecret;
		
		HttpTookit httpTookit = new HttpTookit();
		String respContent;
		try {
			respContent = httpTookit.doGet(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		AccessToken accessToken = JSON.toJavaObject(JSON.parseObject(respContent), AccessToken.class);
		
		// A success response carries no errcode, so null means success; otherwise the body is
		// parsed again as Result only for logging.
		if(accessToken.getErrcode() == null){
			logger.debug("获取 accessToken 成功 ，  " + accessToken);
			return accessToken.getAccess_token();
		} else {
			Result result = JSON.toJavaObject(JSON.parseObject(respContent), Result.class);
			logger.debug("获取 accessToken 失败 ，" + " result = " + result);
		}
		return null;
	}
    
    private String getJsApiTicket_(){
		String url = jsapi_ticket_urlPrefix
				+ "access_token=" + access_token + "&type=jsapi";

		HttpTookit httpTookit = new HttpTookit();
		String respContent;
		try {
			respContent = httpTookit.doGet(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		JsApiResult jsApiResult = JSON.toJavaObject(JSON.parseObject(respContent), JsApiResult.class);
        // Unlike the token call, the ticket call signals success with errcode "0".
        if(jsApiResult.getErrcode().equals("0")){
			logger.debug("获取 jsApiResult 成功  ,  " +  jsApiResult);
            return jsApiResult.getTicket();
        }else{
        	// url 中带有 access_token，不写入日志
        	logger.debug("获取 jsApiResult 失败  , respContent = " + respContent);
            return null;
        }
	}
    
    private Ips getIPs(){
		String url = get_weixin_server_ip_urlPrefix
				+ "access_token=" + access_token;

		HttpTookit httpTookit = new HttpTookit();
		String respContent = null;
		try {
			respContent = httpTookit.doGet(url, null);
			// Any failure here, including a parse error or a null ip_list in the log line, falls
			// into the catch and returns null, so run keeps the old list.
			Ips ips = JSON.toJavaObject(JSON.parseObject(respContent), Ips.class);
			logger.debug("获取信任IP成功,共" + ips.getIp_list().length+"个");
			return ips;
		} catch (Exception e) {
			logger.debug("获取信任IP失败,respContent = " + respContent);
			e.printStackTrace();
			return null;
		}
	}
}
