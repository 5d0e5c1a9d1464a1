/*
 * Posts a menu definition to the menu/create endpoint on a new thread, so define returns at once
 * while the thread waits for the access token and then logs whether errcode was 0.
 */
package net.bravevel.dajiangnan.wx.process.mp.tools;

import com.alibaba.fastjson.JSON;
import com.aspire.nm.component.commonUtil.httpClient.HttpTookit;

import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.process.mp.json.Result;

import org.apache.log4j.Logger;

public class Menu {

	private static final String urlPrefix = "https://api.weixin.qq.com/cgi-bin/menu/create?access_token=";
	private static Logger logger = Logger.getLogger(Menu.class);
	
	public static void define(String menu_desc) {
		
		// The anonymous Thread receives menu_desc through its own setter, which returns this so
		// that start can be chained.
		new Thread(){
			private String menu_desc;
			public Thread setMenu_desc(String menu_desc){
				this.menu_desc = menu_desc;
				return this;
			}
			public void run(){
				HttpTookit httpTookit = new HttpTookit();
				String respContent = httpTookit.doPost(urlPrefix + DynamicValue.getAccessToken(), menu_desc);
				Result result = JSON.toJavaObject(JSON.parseObject(respContent), Result.class);
				// errcode arrives as a string and is parsed as an int; a missing or non-numeric
				// value throws inside the thread, which then ends without either log line.
				if(Integer.parseInt(result.getErrcode()) == 0){
					logger.debug("菜单创建成功");
				} else {
					logger.debug("菜单创建失败 , result = " + result);
				}
			}
		}.setMenu_desc(menu_desc).start();
		
	}

}
