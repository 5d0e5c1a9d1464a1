package net.bravevel.dajiangnan.wx.qr;

import com.aspire.nm.component.commonUtil.constants.PathUtil;
import com.aspire.nm.component.commonUtil.qrcode.QRCode;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.serial.SerialUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.bravevel.dajiangnan.wx.constants.Config;
import net.bravevel.dajiangnan.wx.process.pay.bean.Product;
import net.bravevel.dajiangnan.wx.qr.serializable.Products;

@SuppressWarnings("unchecked")
public class Qrcode {

	private static final String qrext = "png";

	private static final int qrwidth = 400;

	private static final int qrheight = 400;

	private static final String qrworkpath = PathUtil.getJarOrTargetPath(PathUtil.class) + "qrdata/";

	private static final String qrworkdata = "data";

	private static Products products;

	static {
		if (products == null) {
			
			// If no data file exists yet, an empty list is written at once so later loads find
			// one.
			if(new File(qrworkpath + qrworkdata).exists()){
				products = (Products) SerialUtil.FileSystemToObject(qrworkpath + qrworkdata);
			}else{
				products = new Products();
				SerialUtil.ObjectToFileSystem(products, qrworkpath + qrworkdata);
			}
			
		}
	}

	private static String makeQrCode(String productid) {

		// The timestamp is in seconds, not milliseconds.
		long time_stamp = System.currentTimeMillis() / 1000;
		String nonce_str = RandomUtil.randStr(32);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", Config.appid);
		map.put("mch_id", Config.mch_id);
		map.put("nonce_str", nonce_str);
		map.put("product_id", productid);
		map.put("time_stamp", time_stamp);

		String apikey = Config.apikey;
		// The sign covers exactly the five fields that go into the URL below, so the map and the
		// query string must list the same values.
		String sign = Signature.getSign(map, apikey);

		String url = "weixin://wxpay/bizpayurl?appid=" + Config.appid + "&mch_id=" + Config.mch_id + "&nonce_str=" + nonce_str + ""
				+ "&product_id=" + productid + "&time_stamp=" + time_stamp + "&sign=" + sign;

		try {
			// The image is written as productid.png in qrworkpath, which is the path returned
			// below.
			QRCode.generate(productid, qrext, url, qrworkpath, qrwidth, qrheight);
		} catch (Exception e) {
			e.printStackTrace();
			// The product is already saved at this point; addQrCodeConfig takes it back on a null
			// return.
			return null;
		}

		return qrworkpath + productid + "." + qrext;

	}

	public static String addQrCodeConfig(String productid, String body, String detail, int fee) throws AlreadExistQRCodeException {

		if (products.getProduct(productid) != null) {
			throw new AlreadExistQRCodeException();
		}

		Product product = new Product();
		product.setProductid(productid);
		product.setBody(body);
		product.setDetail(detail);
		product.setFee(fee);

		products.getProducts().add(product);
		// The list is saved before the image is made, so a failed render needs the rollback below.
		SerialUtil.ObjectToFileSystem(products, qrworkpath + qrworkdata);

		String path = makeQrCode(productid);
		if (path == null) {
			products.getProducts().remove(product);
			SerialUtil.ObjectToFileSystem(products, qrworkpath + qrworkdata);
		}
		return path;

	}

	public static boolean delQrCodeConfig(String productid) {

		String deleteImg = qrworkpath + productid + "." + qrext;

		if (products.getProduct(productid) != null) {
			if (new File(deleteImg).exists()) {
				// The lookup object carries only the id, so this removal depends on how Product
				// defines equality.
				Product product = new Product();
				product.setProductid(productid);
				products.getProducts().remove(product);
				SerialUtil.ObjectToFileSystem(products, qrworkpath + qrworkdata);
				// If the image file is missing, the product is kept and false is returned;
				// otherwise the result of the file deletion is returned.
				return new File(deleteImg).delete();
			}
		} else {
			return false;
		}
		return false;
	}

	public static Product getProduct(String productid) {
		return products.getProduct(productid);
	}

	public static class AlreadExistQRCodeException extends Exception {

		private static final long serialVersionUID = -6549946359422595233L;

	}

}
