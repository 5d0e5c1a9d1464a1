/*
 * Drives the payment side of the app end to end. Pages and callbacks go over raw HTTP to WxGateWay
 * (h5pay.wx, scan.wx and payed.wx), and the other cases call WxApi, whose requests are answered by
 * the WxServer that WxTestEnv.start runs. Results are checked both in the returned beans and in
 * wxServer.orders, the server's orders keyed by out_trade_no, which all tests share, so each test
 * makes random order numbers and product ids. order() creates an unpaid micropay order and pay()
 * marks it paid inside that map. Signatures are rebuilt with Signature and APIKEY to check what
 * the app produced.
 */
package net.bravevel.dajiangnan.wx;

import static net.bravevel.dajiangnan.wx.WxTestEnv.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.xml.XStreamHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundQueryResult;
import net.bravevel.dajiangnan.wx.process.pay.bean.RefundResult;
import net.bravevel.dajiangnan.wx.process.pay.tools.Micropay;
import net.bravevel.dajiangnan.wx.process.pay.tools.Orderquery;
import net.bravevel.dajiangnan.wx.process.pay.tools.Reverse;
import net.bravevel.dajiangnan.wx.process.pay.xmlbean.ScanQrcodeNotifyResp;
import net.bravevel.dajiangnan.wx.qr.Qrcode;

/** The pay jobs: h5pay.wx, scan.wx, payed.wx and each WxApi call against the stand-in, and their rules. */
public class WxPayTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// start returns at once when wxServer already exists, so only the first test class to run
		// pays for starting both servers.
		start();
	}

	/** A new unpaid order, placed through WxApi.submitMicropay. */
	private static String order() {
		// A 32-character random out_trade_no keeps the orders of different tests apart in the
		// shared wxServer.orders map.
		String no = RandomUtil.randStr(32);
		Micropay.Result result = WxApi.submitMicropay("POS1", "goods", "detail", no, 100, "127.0.0.1", "134567890123456789");
		// WxServer answers a new micropay with USERPAYING, and the order stays unpaid until pay(),
		// closeOrder or a reverse changes its trade_state.
		assertEquals("USERPAYING", result.getMicropayResp().getErr_code());
		return no;
	}

	/** Sets an order paid in the stand-in, as only a test may; returns its transaction id. */
	private static String pay(String no) {
		// Edits the server's order in place; an out_trade_no that order() never created gives null
		// here and a NullPointerException on the next line.
		Map<String, String> order = wxServer.orders.get(no);
		order.put("transaction_id", "42" + RandomUtil.randStr(26));
		order.put("time_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		// SUCCESS is the state that queryOrder, refund and reverse expect to find on a paid order.
		order.put("trade_state", "SUCCESS");
		return order.get("transaction_id");
	}

	/**
	 * Posts a signed scan callback from user o2 for productid and returns the app's reply body.
	 */
	private static String scan(String productid) throws Exception {
		return post("/scan.wx", signedXml("appid", APPID, "openid", "o2", "mch_id", MCH_ID, "is_subscribe", "Y", "nonce_str", "n",
				"product_id", productid));
	}

	@Test
	public void h5payBothSteps() throws Exception {
		String page = get("/h5pay.wx?callBackURL=" + URLEncoder.encode("http://shop/back", "UTF-8") + "&productBody=b&productDetail=d&productFee=5");
		// Cuts the authorize path and query out of the page, dropping the host and the
		// #wechat_redirect fragment, so the request can be sent straight to wxServer.
		String authorize = page.replaceAll("(?s).*https://open.weixin.qq.com(/connect/oauth2/authorize[^#\"]*)#wechat_redirect.*", "$1");
		// redirect_uri must be the h5pay.wx URL with the same query, so callBackURL ends up
		// encoded twice: once inside the query and once with the whole URI.
		assertTrue(authorize, authorize.contains("appid=" + APPID + "&redirect_uri=" + URLEncoder.encode(
				"http://127.0.0.1:8080/h5pay.wx?callBackURL=" + URLEncoder.encode("http://shop/back", "UTF-8") + "&productBody=b&productDetail=d&productFee=5", "UTF-8")));
		// the user's browser at the authorize page, then back at h5pay.wx with a code
		String location = http("127.0.0.1", wxServer.getPort(), "GET", authorize, null)[0].replaceAll("(?s).*Location: (\\S*).*", "$1");
		// Keeps the path and query from /h5pay.wx on, so that get() sends the second step, now
		// carrying the code, to the app.
		String step2 = location.substring(location.indexOf("/h5pay.wx"));
		page = get(step2);
		// buyInfo is the object the page hands to the JSAPI payment; the lazy match ends at the
		// first }; after it.
		JSONObject buy = JSON.parseObject(page.replaceAll("(?s).*var buyInfo = (\\{.*?\\});.*", "$1"));
		Map<String, String> order = null;
		// Keeps the JSAPI order of fee 5. If several match, the last one in the map's order wins;
		// if none does, order stays null and the assert below throws.
		for (Map<String, String> o : wxServer.orders.values()) {
			order = "5".equals(o.get("total_fee")) && "JSAPI".equals(o.get("trade_type")) ? o : order;
		}
		assertEquals("prepay_id=" + order.get("prepay_id"), buy.getString("package"));
		assertTrue(order.get("notify_url").endsWith("/payed.wx"));
		// Rebuilds the JSAPI pay signature from the same five fields, named as the page names
		// them, using MD5 and APIKEY.
		Map<String, Object> signed = new HashMap<String, Object>();
		signed.put("appId", APPID);
		signed.put("timeStamp", buy.getString("timestamp"));
		signed.put("nonceStr", buy.getString("nonceStr"));
		signed.put("package", buy.getString("package"));
		signed.put("signType", "MD5");
		assertEquals(Signature.getSign(signed, APIKEY), buy.getString("paySign"));
		assertEquals("http://shop/back?", buy.getString("returnURL"));
		// config feeds the JS-SDK. Its signature covers jsapi_ticket, noncestr, timestamp and the
		// exact URL the browser used, which here is the app's own port plus step2.
		JSONObject config = JSON.parseObject(page.replaceAll("(?s).*var config = (\\{.*?\\});.*", "$1"));
		Map<String, Object> js = new HashMap<String, Object>();
		js.put("jsapi_ticket", DynamicValue.getJsApiTicket());
		js.put("noncestr", config.getString("nonceStr"));
		js.put("timestamp", config.getString("timestamp"));
		js.put("url", "http://127.0.0.1:" + port + step2);
		assertEquals(Signature.getJsSign(js), config.getString("signature"));
	}

	@Test
	public void h5payParameterErrors() throws Exception {
		String q = "/h5pay.wx?callBackURL=http://shop/back&productBody=b&productDetail=d";
		// A missing or empty productFee is reported as params lack, while 0 and a non-number are
		// reported as productFee unlegal.
		assertEquals("params lack", get(q));
		assertEquals("params lack", get(q + "&productFee="));
		assertEquals("productFee unlegal", get(q + "&productFee=0"));
		assertEquals("productFee unlegal", get(q + "&productFee=abc"));
	}

	@Test
	public void addAndDeleteQrCodeConfig() throws Exception {
		String id = RandomUtil.randStr(8);
		// addQrCodeConfig returns the path of the PNG it wrote, and ZXing reads the URL back out
		// of the image.
		File png = new File(WxApi.addQrCodeConfig(id, "body", "detail", 1));
		String url = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(png))))).getText();
		assertTrue(url, url.startsWith("weixin://wxpay/bizpayurl?appid=" + APPID + "&mch_id=" + MCH_ID));
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Splits the query into name and value pairs, URL-decoding each value and keeping their
		// order in the URL.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], StandardCharsets.UTF_8));
		}
		assertEquals(id, params.get("product_id"));
		// Java evaluates arguments left to right, so sign is removed before getSign runs over the
		// remaining fields; the removed value is then compared with the fresh sign.
		assertEquals(params.remove("sign"), Signature.getSign(params, APIKEY));
		// A second add with the same product id must throw AlreadExistQRCodeException; fail()
		// throws an AssertionError, which this catch does not swallow.
		try {
			WxApi.addQrCodeConfig(id, "body", "detail", 1);
			fail();
		} catch (Qrcode.AlreadExistQRCodeException e) {
		}
		assertTrue(WxApi.delQrCodeConfig(id));
		assertNull(Qrcode.getProduct(id));
		assertFalse(png.exists());
	}

	@Test
	public void scanOrdersTheProduct() throws Exception {
		String id = RandomUtil.randStr(8);
		// The fee of 7 is read back below as the NATIVE order's total_fee.
		WxApi.addQrCodeConfig(id, "body", "detail", 7);
		ScanQrcodeNotifyResp resp = XStreamHelper.toBean(scan(id), ScanQrcodeNotifyResp.class);
		assertTrue(resp.islegalSign(APIKEY));
		Map<String, String> order = null;
		// The product id is random, so the order carrying it is the one this scan created.
		for (Map<String, String> o : wxServer.orders.values()) {
			order = id.equals(o.get("product_id")) ? o : order;
		}
		assertEquals("NATIVE", order.get("trade_type"));
		assertEquals("7", order.get("total_fee"));
		assertEquals(order.get("prepay_id"), resp.getPrepay_id());
		// TestWx is the wxClass given to the servlet; its calls list records the scan as openid,
		// product id, prepay_id and out_trade_no.
		assertTrue(TestWx.calls.contains("scan o2 " + id + " " + order.get("prepay_id") + " " + order.get("out_trade_no")));
		assertEquals("scanQrcodeNotifyReq unlegalSign", tag(post("/scan.wx", scan(id).replace("o2", "o3")), "return_msg"));
		WxApi.delQrCodeConfig(id);
	}

	@Test
	public void scanOfAnUnknownProduct() throws Exception {
		// For an unknown product the reply is plain text, not XML.
		assertEquals("can not get product by productid = nope", scan("nope"));
	}

	@Test
	public void payNotice() throws Exception {
		String notice = signedXml("return_code", "SUCCESS", "appid", APPID, "mch_id", MCH_ID, "nonce_str", "n", "result_code", "SUCCESS",
				"openid", "o4", "is_subscribe", "Y", "trade_type", "JSAPI", "bank_type", "CFT", "total_fee", "5", "fee_type", "CNY",
				"cash_fee", "5", "transaction_id", "tx4", "out_trade_no", "no4", "attach", "noAttach", "time_end", "20240101120000");
		String answer = post("/payed.wx", notice);
		// The app acknowledges with SUCCESS and hands openid, transaction_id and out_trade_no to
		// TestWx.
		assertEquals("SUCCESS", tag(answer, "return_code"));
		assertTrue(TestWx.calls.contains("pay o4 tx4 no4"));
		// Replacing tx4 after signing breaks the sign, so the answer is FAIL and no pay call is
		// recorded.
		assertEquals("FAIL", tag(post("/payed.wx", notice.replace("tx4", "tx5")), "return_code"));
		assertFalse(TestWx.calls.contains("pay o4 tx5 no4"));
		// A correctly signed notice with result_code FAIL is acknowledged as SUCCESS but is not
		// passed on as a payment.
		String failed = signedXml("return_code", "SUCCESS", "appid", APPID, "mch_id", MCH_ID, "nonce_str", "n", "result_code", "FAIL",
				"openid", "o4", "transaction_id", "tx6", "out_trade_no", "no4");
		assertEquals("SUCCESS", tag(post("/payed.wx", failed), "return_code"));
		assertFalse(TestWx.calls.contains("pay o4 tx6 no4"));
	}

	@Test
	public void queryOrder() {
		String no = order();
		// Before payment, the query by out_trade_no sees USERPAYING; after pay(), the query by
		// transaction id must lead back to the same out_trade_no.
		assertEquals("USERPAYING", WxApi.queryOrderByOrderid(no).getOrderqueryResp().getTrade_state());
		String tx = pay(no);
		Orderquery.Result result = WxApi.queryOrderByTransactionId(tx);
		assertEquals("SUCCESS", result.getOrderqueryResp().getTrade_state());
		assertEquals(no, result.getOrderqueryResp().getOut_trade_no());
	}

	@Test
	public void closeOrder() {
		String no = order();
		assertEquals("SUCCESS", WxApi.closeOrder(no).getResult_code());
		assertEquals("CLOSED", wxServer.orders.get(no).get("trade_state"));
	}

	@Test
	public void shortUrl() {
		assertTrue(WxApi.initShortURL("http://long/url").getShort_url().startsWith("http://127.0.0.1:" + wxServer.getPort() + "/s/"));
	}

	@Test
	public void refund() {
		String no = order();
		String tx = pay(no);
		// The order is named by transaction id alone, with the out_trade_no argument null; the
		// full fee of 100 from order() is refunded under out_refund_no r plus the order number.
		RefundResult result = WxApi.refund(tx, null, "r" + no, 100, 100, null);
		assertEquals("SUCCESS", result.getReturn_code());
		assertEquals(tx, result.getTransaction_id());
		assertEquals(no, result.getOut_trade_no());
		assertEquals("100", result.getRefund_fee());
		assertEquals("100", result.getCash_refund_fee());
		// No coupon is involved, so all 100 goes back as cash through the original channel.
		assertEquals("0", result.getCoupon_refund_fee());
		assertEquals("ORIGINAL", result.getRefund_channel());
		assertEquals("REFUND", wxServer.orders.get(no).get("trade_state"));
	}

	@Test
	public void refundFeesMustBeEqual() {
		String no = order();
		pay(no);
		// A refund of 50 on a fee of 100 comes back with return_code -1, and the order in wxServer
		// stays SUCCESS, so nothing was refunded.
		RefundResult result = WxApi.refund(null, no, "r" + no, 100, 50, null);
		assertEquals("-1", result.getReturn_code());
		assertEquals("SUCCESS", wxServer.orders.get(no).get("trade_state"));
	}

	@Test
	public void refundQuery() {
		String no = order();
		pay(no);
		String refundId = WxApi.refund(null, no, "r" + no, 100, 100, "op").getRefund_id();
		// The query by out_trade_no lists refunds by index suffix; _0 is the one refund made
		// above, so refund_count is 1.
		RefundQueryResult result = WxApi.refundQuery(null, no, null, null);
		assertEquals("SUCCESS", result.getResult_code());
		assertEquals("1", result.getRefund_count());
		assertEquals(refundId, result.getRefund_id_0());
		assertEquals("r" + no, result.getOut_refund_no_0());
		assertEquals("100", result.getRefund_fee_0());
	}

	@Test
	public void downloadBill() {
		String no = order();
		pay(no);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Looks for the order number between a backtick and a comma, as one field of today's bill
		// text.
		assertTrue(WxApi.downloadbill(day, "ALL").getBill_data().contains("`" + no + ","));
	}

	@Test
	public void micropay() {
		String no = order();
		// order() has already checked the micropay answer; here the server side must still hold
		// the order as USERPAYING.
		assertEquals("USERPAYING", wxServer.orders.get(no).get("trade_state"));
	}

	@Test
	public void reverse() {
		String no = order();
		// An unpaid order is reversed by out_trade_no and a paid one, below, by the transaction id
		// pay() returned; both end REVOKED.
		assertEquals("SUCCESS", WxApi.reverseByOutTradeNo(no).getReverseResp().getResult_code());
		assertEquals("REVOKED", wxServer.orders.get(no).get("trade_state"));
		no = order();
		Reverse.Result result = WxApi.reverseByTransactionId(pay(no));
		assertEquals("SUCCESS", result.getReverseResp().getResult_code());
		assertEquals("REVOKED", wxServer.orders.get(no).get("trade_state"));
	}

	@Test
	public void answersWithAWrongSignRefused() throws Exception {
		String no = order();
		String id = RandomUtil.randStr(8);
		WxApi.addQrCodeConfig(id, "body", "detail", 1);
		// wxServer now signs its answers with a key the app doesn't know, so the app's sign check
		// on each answer fails and each call reports its own UnlegalSign message.
		wxServer.apikey = "another key";
		try {
			assertEquals("OrderqueryResp UnlegalSign", WxApi.queryOrderByOrderid(no).getMsg());
			assertEquals("MicropayResp UnlegalSign", WxApi.submitMicropay(null, "b", null, no + "x", 1, "127.0.0.1", "1").getMsg());
			assertEquals("ReverseResp UnlegalSign", WxApi.reverseByOutTradeNo(no).getMsg());
			// For a scan, the app calls unifiedorder on wxServer, rejects its answer and names
			// unifiedorderResp in return_msg.
			assertEquals("unifiedorderResp unlegalSign", tag(scan(id), "return_msg"));
		} finally {
			// Restoring APIKEY in finally keeps the shared wxServer usable for the tests that run
			// after this one.
			wxServer.apikey = APIKEY;
			WxApi.delQrCodeConfig(id);
		}
	}
}
