/*
 * Owns the single refresh task and its timer, and exposes the access token, JS API ticket and
 * server IP check by reading from that task. startGet must run first, because each getter blocks
 * until the task has stored a value.
 */
package net.bravevel.dajiangnan.wx.constants;

import java.util.Timer;

import net.bravevel.dajiangnan.wx.process.mp.tools.TickRefreshTask;

public class DynamicValue {
	
	// accessTocken自动更新时间 ，单位s
	private static final int tickRefreshTaskPeriod = 3600;
	
	// accessTocken自动更新任务
	private static TickRefreshTask tickRefreshTask = new TickRefreshTask();
	
	/**
	 * 启动刷动态令牌，accessToken 和  jsTicket
	 */
	public static void startGet(){
		// The first run comes after 1000 ms, then one every 3600 × 1000 = 3,600,000 ms; a second
		// call throws IllegalStateException, since a TimerTask can be scheduled only once.
		timer.schedule(tickRefreshTask, 1000, tickRefreshTaskPeriod * 1000);
	}
	
	/**
	 * 获取accessToken ，已经做了同步处理
	 * @return
	 */
	public static String getAccessToken(){
		return tickRefreshTask.getAccessToken();
	}

	/**
	 * 获取jsTicket ，已经做了同步处理
	 * @return
	 */
	public static String getJsApiTicket(){
		return tickRefreshTask.getJsApiTicket();
	}
	
	/**
	 * 判断请求服务器是否是微信服务器
	 * @param ipAddress
	 * @return
	 */
	public static boolean isAllowIp(String ipAddress) {
		// Exact string match against the list; this blocks until the list is first loaded, and
		// ipAddress must not be null.
		for(String allowIp : tickRefreshTask.getIps().getIp_list()){
			if(ipAddress.equals(allowIp)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Declared below the methods, but static initialization finishes before any of them can run.
	 */
	private static Timer timer = new Timer();
	
}
