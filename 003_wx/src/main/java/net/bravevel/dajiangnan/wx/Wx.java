/*
 * Callback hooks for subscription, unsubscription, incoming text, menu clicks, menu-link views and
 * payment events. Every hook in this class does nothing or returns null, so a subclass overrides
 * only the events it handles.
 */
package net.bravevel.dajiangnan.wx;

import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;

/**
 * The class is abstract although it has no abstract methods, so it cannot be created directly and
 * callers need a concrete subclass even if that subclass overrides nothing.
 */
public abstract class Wx {

	/**
	 * 订阅事件
	 */
	public void subscribe(String openid){}
	
	/**
	 * 取消订阅事件
	 */
	public void unsubscribe(String openid){}
	
	/**
	 * 如果返回null，将发送一条空纯文本信息
	 * 订阅点击弹出文字
	 */
	public String sendTextFromSubscribe(String openid){return null;}

	/**
	 * 菜单格式
	 */
	public String getMenuDesc(){return null;}
	
	/**
	 * 如果返回null，将发送一条空纯文本信息
	 * 当用户发送空文本后，返回需要发送的文本
	 */
	public String sendTextFromText(String openid,String content){return null;}
	
	/**
	 * 如果返回null，将发送一条空纯文本信息
	 * 当用户发送空点击菜单click后，返回需要发送的文本,和sendTextFromText互斥
	 */
	public String sendTextFromClickMenu(String openid,String eventKey){return null;}
	
	/**
	 * 如果返回null，将发送一条空纯文本信息
	 * 当用户发送空文本后，返回需要发送的图文
	 */
	public Items sendNewsFromText(String openid,String content){return null;}
	
	/**
	 * 如果返回null，将发送一条空纯文本信息
	 * 当用户发送空点击菜单click后，返回需要发送的图文
	 */
	public Items sendNewsFromClickMenu(String openid,String eventKey){return null;}

	/**
	 * 点击菜单跳转url
	 */
	public void ClickMenuViewListener(String openid, String url) {}
	
	/**
	 * 扫描二维码支付后回调
	 */
	public void scanQrcodeForPayListener(String openid,
			String productid,String prepayid,
			String orderid){}
	
	/**
	 * 支付完成后回调
	 */
	public void payListener(String openid,String transaction_id,
			String orderid){}
	
}
