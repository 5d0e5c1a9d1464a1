/*
 * Serializable product whose equality and hash depend only on productid, so two products with the
 * same id but a different fee or body count as equal, and a HashMap or HashSet keeps just one of
 * them.
 */
package net.bravevel.dajiangnan.wx.process.pay.bean;

import java.io.Serializable;

/**
 * 商品,以 productid 区分;fee 单位为分
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 2671836451028539771L;

	private String productid;
	private String body;
	private String detail;
	private int fee;

	public String getProductid() { return productid; }
	public void setProductid(String productid) { this.productid = productid; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public int getFee() { return fee; }
	public void setFee(int fee) { this.fee = fee; }

	@Override
	public boolean equals(Object o) {
		// Objects.equals also treats two products with a null productid as equal.
		return o instanceof Product && java.util.Objects.equals(productid, ((Product) o).productid);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(productid);
	}
}
