/*
 * Keeps the products that have codes set up as one Serializable list. It finds a product by id
 * with a linear scan that returns the first match, or null when none matches.
 */
package net.bravevel.dajiangnan.wx.qr.serializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.bravevel.dajiangnan.wx.process.pay.bean.Product;

/**
 * 已配置二维码的商品列表,整体序列化到文件
 */
public class Products implements Serializable {

	private static final long serialVersionUID = -3324791176160374618L;

	private List<Product> products = new ArrayList<Product>();

	public List<Product> getProducts() { return products; }

	public Product getProduct(String productid) {
		for (Product product : products) {
			// A stored product with a null id throws NullPointerException here; a null productid
			// simply matches nothing.
			if (product.getProductid().equals(productid)) {
				return product;
			}
		}
		return null;
	}
}
