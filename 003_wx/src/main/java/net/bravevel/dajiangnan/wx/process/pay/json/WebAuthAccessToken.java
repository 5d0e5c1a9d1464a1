package net.bravevel.dajiangnan.wx.process.pay.json;

/**
 * 网页授权 code 换取的 access_token 应答,只取 openid
 */
public class WebAuthAccessToken {

	private String openid;

	public String getOpenid() { return openid; }
	public void setOpenid(String openid) { this.openid = openid; }
}
