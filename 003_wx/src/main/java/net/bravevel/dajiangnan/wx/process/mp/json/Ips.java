/*
 * Bean for the server IP list reply; ip_list stays null until it is set.
 */
package net.bravevel.dajiangnan.wx.process.mp.json;

/**
 * 获取微信服务器IP地址的应答
 */
public class Ips {

	private String[] ip_list;

	public String[] getIp_list() { return ip_list; }
	public void setIp_list(String[] ip_list) { this.ip_list = ip_list; }
}
