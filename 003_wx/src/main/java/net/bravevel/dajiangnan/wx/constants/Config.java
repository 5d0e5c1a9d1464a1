/*
 * Holds the account settings as public static fields read by the token refresh and signature code,
 * such as appid, appSecret and token. They can be set from code or from servlet init parameters,
 * and should be set before the first refresh or request reads them.
 */
package net.bravevel.dajiangnan.wx.constants;

import javax.servlet.ServletConfig;

public class Config {

	public static String appid;
	public static String appSecret;
	public static String token;
	public static String mch_id;
	public static String apikey;
	public static String pkcs12FileName;
	public static String pics_pass;
	
	/**
	 * 供单独程序调用
	 * @param appid
	 * @param appSecret
	 * @param token
	 * @param mch_id
	 * @param apikey
	 */
	public static void init(String appid,String appSecret,String token,String mch_id,String apikey,String pkcs12FileName,String pics_pass){
		// Overwrites every field, even with null, so calling this after the servlet init replaces
		// those values.
		Config.appid = appid;
		Config.appSecret = appSecret;
		Config.token = token;
		Config.mch_id = mch_id;
		Config.apikey = apikey;
		Config.pkcs12FileName = pkcs12FileName;
		Config.pics_pass = pics_pass;
	}
	
	/**
	 * Fills only fields that are still null, so values already set by the other init win over init
	 * parameters; a parameter that is absent leaves its field null.
	 */
	public static void init(ServletConfig config) throws Exception{
		if(appid == null){
			appid = config.getInitParameter("appid");
		}
		if(appSecret == null){
			appSecret = config.getInitParameter("appSecret");
		}
		if(token == null){
			token = config.getInitParameter("token");
		}
		if(mch_id == null){
			mch_id = config.getInitParameter("mch_id");
		}
		if(apikey == null){
			apikey = config.getInitParameter("apikey");
		}
		if(pkcs12FileName == null){
			pkcs12FileName = config.getInitParameter("pkcs12FileName");
		}
		if(pics_pass == null){
			pics_pass = config.getInitParameter("pics_pass");
		}
	}
	
}
