/*
 * Stand-in for the WeChat public-account API (api.weixin.qq.com, and the OAuth2 authorize page of
 * open.weixin.qq.com) and for WeChat Pay (api.mch.weixin.qq.com), so that 003_wx can be tried and
 * tested on this machine (point commonUtil.redirect at it). It answers from its own settings,
 * checks each pay request's sign against its apikey, signs each pay answer with it and keeps the
 * orders in memory. As a billing stand-in it never sets an order paid: a unified order stays
 * NOTPAY, a micropay answers USERPAYING, and only a test may set an order paid (see orders).
 */
package net.bravevel.dajiangnan.wxserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aspire.nm.component.commonUtil.random.RandomUtil;
import com.aspire.nm.component.commonUtil.secret.Signature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WxServer {

	private static final String[] ORDER_FIELDS = { "device_info", "openid", "trade_type", "trade_state", "bank_type",
			"total_fee", "fee_type", "cash_fee", "transaction_id", "out_trade_no", "attach", "time_end" };

	private final String appid;
	private final String appSecret;
	private final String mchId;
	private final String[] ips;
	private final HttpServer server;
	/** The key pay requests are checked and answers signed with. */
	public volatile String apikey;
	/**
	 * Orders by out_trade_no, each a map of WeChat Pay field names to values. This server never sets
	 * one paid; only a test may, through this map.
	 */
	public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
	/** Refunds by out_refund_no. */
	private final Map<String, Map<String, String>> refunds = new ConcurrentHashMap<String, Map<String, String>>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> shortUrls = new ConcurrentHashMap<String, String>();
	/** The last menu created. */
	public volatile String menu;

	public WxServer(int port, String appid, String appSecret, String mchId, String apikey, String[] ips) throws IOException {
		this.appid = appid;
		this.appSecret = appSecret;
		this.mchId = mchId;
		this.apikey = apikey;
		this.ips = ips;
		// Serves plain HTTP on the loopback address only, where the real WeChat endpoints are
		// HTTPS on public hosts. The real /secapi/pay calls also need the merchant's client
		// certificate, which this server never asks for.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		System.out.println("<- " + ex.getRequestMethod() + " " + path + " " + q.keySet() + (body.isEmpty() ? "" : "\n" + body));
		String answer;
		try {
			if (path.startsWith("/pay/") || path.startsWith("/secapi/pay/")) {
				answer = pay(path, body);
			} else if (path.equals("/connect/oauth2/authorize") || path.startsWith("/s/")) {
				String location = redirect(path, q);
				System.out.println("-> 302 " + location);
				ex.getResponseHeaders().set("Location", location);
				ex.sendResponseHeaders(location.isEmpty() ? 404 : 302, -1);
				ex.close();
				return;
			} else {
				answer = mp(path, q, body);
			}
		} catch (Exception e) {
			answer = json("errcode", -1, "errmsg", "system error: " + e);
		}
		System.out.println("-> " + answer);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- public-account API (JSON) ----

	private String mp(String path, Map<String, String> q, String body) {
		if (path.equals("/cgi-bin/token")) {
			if (!appid.equals(q.get("appid"))) {
				return json("errcode", 40013, "errmsg", "invalid appid");
			}
			if (!appSecret.equals(q.get("secret")) || !"client_credential".equals(q.get("grant_type"))) {
				return json("errcode", 40001, "errmsg", "invalid credential");
			}
			// A token is kept in the set for the life of the server and never expires, even though
			// expires_in says 7200 seconds; the real API refuses a token once it has expired.
			String token = RandomUtil.randStr(64);
			tokens.add(token);
			return json("access_token", token, "expires_in", 7200);
		}
		if (path.equals("/sns/oauth2/access_token")) {
			// Removing the code makes it single use, as with the real API, but here it never
			// expires, whereas a real code is good for only five minutes.
			String openid = q.get("code") == null ? null : codes.remove(q.get("code"));
			if (!appid.equals(q.get("appid")) || !appSecret.equals(q.get("secret")) || openid == null) {
				return json("errcode", 40029, "errmsg", "invalid code");
			}
			// Scope is always snsapi_base here, whatever the authorize call asked for, while the
			// real API answers with the scope that was authorized.
			return json("access_token", RandomUtil.randStr(64), "expires_in", 7200, "refresh_token", RandomUtil.randStr(64),
					"openid", openid, "scope", "snsapi_base");
		}
		if (!tokens.contains(String.valueOf(q.get("access_token")))) {
			return json("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
		}
		switch (path) {
		case "/cgi-bin/getcallbackip":
			return json("ip_list", ips);
		case "/cgi-bin/ticket/getticket":
			// The type parameter is not read, so every ticket type gets the same answer, whereas
			// the real API needs a type such as jsapi.
			return json("errcode", 0, "errmsg", "ok", "ticket", RandomUtil.randStr(86), "expires_in", 7200);
		case "/cgi-bin/menu/create":
			JSONArray buttons = JSON.parseObject(body).getJSONArray("button");
			if (buttons == null || buttons.isEmpty()) {
				return json("errcode", 40016, "errmsg", "invalid button size");
			}
			menu = body;
			return json("errcode", 0, "errmsg", "ok");
		case "/cgi-bin/shorturl":
			JSONObject req = JSON.parseObject(body);
			if (!"long2short".equals(req.getString("action")) || req.getString("long_url") == null) {
				return json("errcode", 40052, "errmsg", "invalid action name or long_url");
			}
			String code = RandomUtil.randStr(7);
			shortUrls.put(code, req.getString("long_url"));
			// The short URL points back at this server's /s/ path, which redirect resolves from
			// shortUrls, instead of at a WeChat short-link host.
			return json("errcode", 0, "errmsg", "ok", "short_url", "http://127.0.0.1:" + getPort() + "/s/" + code);
		default:
			return json("errcode", 40066, "errmsg", "invalid url");
		}
	}

	/** The OAuth2 authorize page (a code for a new openid, back to redirect_uri) and short URLs. */
	private String redirect(String path, Map<String, String> q) {
		if (path.startsWith("/s/")) {
			String url = shortUrls.get(path.substring(3));
			return url == null ? "" : url;
		}
		String uri = q.get("redirect_uri");
		if (!appid.equals(q.get("appid")) || uri == null) {
			return "";
		}
		String code = RandomUtil.randStr(32);
		// Each authorize call makes a new random openid, whereas the real API gives the same
		// openid each time one user authorizes one appid. Here scope is not read and the
		// redirect_uri domain is not checked.
		codes.put(code, "o" + RandomUtil.randStr(27));
		return uri + (uri.contains("?") ? "&" : "?") + "code=" + code + "&state=" + q.getOrDefault("state", "");
	}

	// ---- WeChat Pay (XML, signed) ----

	private String pay(String path, String body) {
		Map<String, String> req;
		try {
			req = parse(body);
		} catch (Exception e) {
			return xml(answer("FAIL", "XML格式错误"));
		}
		String sign = req.remove("sign");
		if (sign == null || !sign.equals(Signature.getSign(new LinkedHashMap<String, Object>(req), apikey))) {
			return xml(answer("FAIL", "签名错误"));
		}
		if (!appid.equals(req.get("appid")) || !mchId.equals(req.get("mch_id"))) {
			return xml(answer("FAIL", "appid和mch_id不匹配"));
		}
		Map<String, String> a = answer("SUCCESS", "OK");
		Map<String, String> order = req.get("transaction_id") != null ? byTransactionId(req.get("transaction_id"))
				: req.get("out_trade_no") == null ? null : orders.get(req.get("out_trade_no"));
		switch (path) {
		case "/pay/unifiedorder":
			unifiedorder(req, order, a);
			break;
		case "/pay/micropay":
			micropay(req, order, a);
			break;
		case "/pay/orderquery":
			if (found(order, a)) {
				for (String k : ORDER_FIELDS) {
					if (order.get(k) != null) {
						a.put(k, order.get(k));
					}
				}
			}
			break;
		case "/pay/closeorder":
			// Closes the order at once, whereas the real API refuses to close an order less than
			// five minutes after it was placed.
			if (found(order, a) && state(order, a, "NOTPAY", "USERPAYING")) {
				order.put("trade_state", "CLOSED");
			}
			break;
		case "/secapi/pay/reverse":
			if (found(order, a)) {
				order.put("trade_state", "REVOKED");
				// Recall is always N here, so the caller is never asked to call again, as the real
				// API may do by answering Y.
				a.put("recall", "N");
			}
			break;
		case "/secapi/pay/refund":
			refund(req, order, a);
			break;
		case "/pay/refundquery":
			refundquery(req, a);
			break;
		case "/pay/downloadbill":
			String bill = bill(req.get("bill_date"), req.getOrDefault("bill_type", "ALL"));
			if (bill != null) {
				return bill;
			}
			a = answer("FAIL", "No Bill Exist");
			break;
		default:
			a = answer("FAIL", "unknown api " + path);
		}
		if (!a.containsKey("result_code") && a.get("return_code").equals("SUCCESS")) {
			a.put("result_code", "SUCCESS");
		}
		return xml(a);
	}

	private void unifiedorder(Map<String, String> req, Map<String, String> order, Map<String, String> a) {
		if (missing(req, a, "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type",
				"JSAPI".equals(req.get("trade_type")) ? "openid" : "product_id")) {
			return;
		}
		if (order != null) {
			fail(a, "OUT_TRADE_NO_USED", "商户订单号重复");
			return;
		}
		order = newOrder(req, "NOTPAY");
		order.put("prepay_id", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + RandomUtil.randStr(26));
		a.put("device_info", req.get("device_info"));
		a.put("trade_type", req.get("trade_type"));
		a.put("prepay_id", order.get("prepay_id"));
		if ("NATIVE".equals(req.get("trade_type"))) {
			a.put("code_url", "weixin://wxpay/bizpayurl?pr=" + RandomUtil.randStr(7));
		}
	}

	private void micropay(Map<String, String> req, Map<String, String> order, Map<String, String> a) {
		if (missing(req, a, "body", "out_trade_no", "total_fee", "spbill_create_ip", "auth_code")) {
			return;
		}
		if (order != null && !state(order, a, "USERPAYING")) {
			return;
		}
		if (order == null) {
			newOrder(req, "USERPAYING").put("trade_type", "MICROPAY");
		}
		fail(a, "USERPAYING", "需要用户输入支付密码");
	}

	private void refund(Map<String, String> req, Map<String, String> order, Map<String, String> a) {
		if (missing(req, a, "out_refund_no", "total_fee", "refund_fee") || !found(order, a) || !state(order, a, "SUCCESS", "REFUND")) {
			return;
		}
		int refunded = 0;
		for (Map<String, String> r : refunds.values()) {
			refunded += r.get("out_trade_no").equals(order.get("out_trade_no")) ? Integer.parseInt(r.get("refund_fee")) : 0;
		}
		if (!req.get("total_fee").equals(order.get("total_fee"))
				|| Integer.parseInt(req.get("refund_fee")) > Integer.parseInt(order.get("total_fee")) - refunded) {
			fail(a, "INVALID_REQUEST", "订单金额或退款金额与之前请求不一致");
			return;
		}
		if (refunds.containsKey(req.get("out_refund_no"))) {
			fail(a, "INVALID_REQUEST", "退款单号重复");
			return;
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("out_trade_no", order.get("out_trade_no"));
		r.put("out_refund_no", req.get("out_refund_no"));
		r.put("refund_id", "50" + digits(26));
		r.put("refund_channel", "ORIGINAL");
		r.put("refund_fee", req.get("refund_fee"));
		// A refund stays PROCESSING here for good, whereas a real one moves on to a final state
		// such as SUCCESS.
		r.put("refund_status", "PROCESSING");
		refunds.put(req.get("out_refund_no"), r);
		order.put("trade_state", "REFUND");
		a.put("transaction_id", order.get("transaction_id"));
		a.putAll(r);
		a.remove("refund_status");
		a.put("total_fee", order.get("total_fee"));
		a.put("cash_fee", order.get("total_fee"));
		a.put("cash_refund_fee", r.get("refund_fee"));
		a.put("coupon_refund_fee", "0");
		a.put("coupon_refund_count", "0");
	}

	private void refundquery(Map<String, String> req, Map<String, String> a) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : refunds.values()) {
			Map<String, String> o = orders.get(r.get("out_trade_no"));
			if (req.get("refund_id") != null ? r.get("refund_id").equals(req.get("refund_id"))
					: req.get("out_refund_no") != null ? r.get("out_refund_no").equals(req.get("out_refund_no"))
							: req.get("transaction_id") != null ? req.get("transaction_id").equals(o.get("transaction_id"))
									: r.get("out_trade_no").equals(req.get("out_trade_no"))) {
				list.add(r);
			}
		}
		if (list.isEmpty()) {
			fail(a, "REFUNDNOTEXIST", "退款订单查询失败");
			return;
		}
		Map<String, String> o = orders.get(list.get(0).get("out_trade_no"));
		a.put("transaction_id", o.get("transaction_id"));
		a.put("out_trade_no", o.get("out_trade_no"));
		a.put("total_fee", o.get("total_fee"));
		a.put("cash_fee", o.get("total_fee"));
		a.put("refund_count", String.valueOf(list.size()));
		for (int i = 0; i < list.size(); i++) {
			for (String k : new String[] { "out_refund_no", "refund_id", "refund_channel", "refund_fee", "refund_status" }) {
				a.put(k + "_" + i, list.get(i).get(k));
			}
			a.put("coupon_refund_count_" + i, "0");
		}
	}

	/** The bill of a day: the paid orders (or, for REFUND, the refunded ones) whose time_end falls on it. */
	private String bill(String date, String type) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		long sum = 0;
		for (Map<String, String> o : orders.values()) {
			String end = o.getOrDefault("time_end", "");
			if (date != null && end.startsWith(date) && o.get("transaction_id") != null
					&& (type.equals("ALL") || type.equals(o.get("trade_state")))) {
				// Each line carries only these nine columns, whereas a real WeChat Pay bill has
				// more, such as the fee and the refund fields.
				sb.append(String.format("`%s,`%s,`%s,`%s,`%s,`%s,`%s,`%s,`%.2f%n", end, appid, mchId, o.get("transaction_id"),
						o.get("out_trade_no"), o.get("openid"), o.get("trade_type"), o.get("trade_state"),
						Integer.parseInt(o.get("total_fee")) / 100.0));
				count++;
				sum += Integer.parseInt(o.get("total_fee"));
			}
		}
		return count == 0 ? null
				: "交易时间,公众账号ID,商户号,微信订单号,商户订单号,用户标识,交易类型,交易状态,总金额\n" + sb + "总交易单数,总交易额\n`" + count
						+ String.format(",`%.2f%n", sum / 100.0);
	}

	private Map<String, String> newOrder(Map<String, String> req, String state) {
		Map<String, String> order = new ConcurrentHashMap<String, String>(req);
		order.remove("nonce_str");
		order.put("trade_state", state);
		orders.put(req.get("out_trade_no"), order);
		return order;
	}

	private Map<String, String> byTransactionId(String transactionId) {
		for (Map<String, String> o : orders.values()) {
			if (transactionId.equals(o.get("transaction_id"))) {
				return o;
			}
		}
		return null;
	}

	private Map<String, String> answer(String code, String msg) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("return_code", code);
		a.put("return_msg", msg);
		if (code.equals("SUCCESS")) {
			a.put("appid", appid);
			a.put("mch_id", mchId);
			a.put("nonce_str", RandomUtil.randStr(32));
		}
		return a;
	}

	private static boolean missing(Map<String, String> req, Map<String, String> a, String... keys) {
		for (String k : keys) {
			if (req.get(k) == null || req.get(k).isEmpty()) {
				fail(a, "INVALID_REQUEST", "缺少参数" + k);
				return true;
			}
		}
		return false;
	}

	private static boolean found(Map<String, String> order, Map<String, String> a) {
		if (order == null) {
			fail(a, "ORDERNOTEXIST", "此交易订单号不存在");
		}
		return order != null;
	}

	/** True when the order is in one of the states, else the answer tells the state it is in. */
	private static boolean state(Map<String, String> order, Map<String, String> a, String... states) {
		for (String s : states) {
			if (s.equals(order.get("trade_state"))) {
				return true;
			}
		}
		fail(a, order.get("trade_state").equals("SUCCESS") ? "ORDERPAID" : "TRADE_STATE_ERROR", "订单状态为" + order.get("trade_state"));
		return false;
	}

	private static void fail(Map<String, String> a, String code, String des) {
		a.put("result_code", "FAIL");
		a.put("err_code", code);
		a.put("err_code_des", des);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((int) (Math.random() * 10));
		}
		return sb.toString();
	}

	private String xml(Map<String, String> a) {
		a.put("sign", Signature.getSign(new LinkedHashMap<String, Object>(a), apikey));
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : a.entrySet()) {
			if (e.getValue() != null) {
				sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
			}
		}
		return sb.append("</xml>").toString();
	}

	private static Map<String, String> parse(String xml) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				map.put(n.getNodeName(), n.getTextContent());
			}
		}
		return map;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String json(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return JSON.toJSONString(map);
	}

	public static void main(String[] args) throws IOException {
		WxServer s = new WxServer(Integer.getInteger("wxserver.port", 18080),
				System.getProperty("wxserver.appid", "wx0123456789abcdef"),
				System.getProperty("wxserver.appSecret", "0123456789abcdef0123456789abcdef"),
				System.getProperty("wxserver.mch_id", "1230000109"),
				System.getProperty("wxserver.apikey", "abcdefghijklmnopqrstuvwxyz012345"),
				System.getProperty("wxserver.ips", "127.0.0.1").split(","));
		System.out.println("WxServer, stand-in for the WeChat API and WeChat Pay, on http://127.0.0.1:" + s.getPort() + " (appid "
				+ s.appid + ", mch_id " + s.mchId + ", callback IPs " + String.join(",", s.ips) + ")");
	}
}
