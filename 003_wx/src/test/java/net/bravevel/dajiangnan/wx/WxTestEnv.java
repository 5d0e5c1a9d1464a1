/*
 * Brings up, once per JVM, a WxServer on a free port and the app's WxGateWay servlet in embedded
 * Jetty, and gives tests helpers to talk to both. start points the two API hosts named in the
 * commonUtil.redirect property at WxServer and makes a PKCS12 keystore. It also hands the servlet
 * the same APPID, keys and token that WxServer uses, so signatures match on both sides. http sends
 * raw HTTP/1.0 from a chosen source address, and get and post aim it at the app. The remaining
 * helpers build the signed query, messages and pay XML that WeChat sends, and read one tag back.
 */
package net.bravevel.dajiangnan.wx;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.aspire.nm.component.commonUtil.secret.Signature;
import com.aspire.nm.component.commonUtil.secret.secret.SecretUtil;

import net.bravevel.dajiangnan.wx.constants.DynamicValue;
import net.bravevel.dajiangnan.wx.servlet.WxGateWay;
import net.bravevel.dajiangnan.wxserver.WxServer;

/**
 * The stand-in and WxGateWay in embedded Jetty, started once for all test classes (Config, Custom
 * and DynamicValue are static), and the calls WeChat would make to the app.
 */
class WxTestEnv {

	static final String APPID = "wxtest0000000001", SECRET = "testsecret", MCH_ID = "1000000001",
			APIKEY = "testapikey0123456789testapikey01", TOKEN = "testtoken";
	/**
	 * Non-null once start has run; start uses it as its started flag.
	 */
	static WxServer wxServer;
	/**
	 * Local port of the app's Jetty, read once Jetty has started.
	 */
	static int port;

	static synchronized void start() throws Exception {
		// start is synchronized, so test classes that call it at the same time still start the
		// servers only once.
		if (wxServer != null) {
			return;
		}
		wxServer = new WxServer(0, APPID, SECRET, MCH_ID, APIKEY, new String[] { "127.0.0.1" });
		String to = "=http://127.0.0.1:" + wxServer.getPort();
		System.setProperty("commonUtil.redirect", "https://api.weixin.qq.com" + to + ",https://api.mch.weixin.qq.com" + to);
		File p12 = new File("target/test-apiclient.p12");
		// keytool makes the keystore only when the file is missing, and waitFor blocks until it is
		// written; its password is MCH_ID, the same value given below as pics_pass.
		if (!p12.exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS12", "-keystore",
					p12.getPath(), "-storepass", MCH_ID, "-alias", "client", "-keyalg", "RSA", "-dname", "CN=" + MCH_ID)
					.inheritIO().start().waitFor();
		}
		ServletHolder holder = new ServletHolder(WxGateWay.class);
		// Name and value pairs, read two at a time by the loop below; wxClass makes TestWx receive
		// the app's callbacks.
		String[] params = { "appid", APPID, "appSecret", SECRET, "token", TOKEN, "mch_id", MCH_ID, "apikey", APIKEY,
				"pkcs12FileName", p12.getPath(), "pics_pass", MCH_ID, "wxClass", TestWx.class.getName() };
		for (int i = 0; i < params.length; i += 2) {
			holder.setInitParameter(params[i], params[i + 1]);
		}
		// A positive init order makes Jetty initialize the servlet during jetty.start rather than
		// on the first request.
		holder.setInitOrder(1);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(holder, "*.wx");
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		jetty.setHandler(context);
		jetty.start();
		port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		DynamicValue.getAccessToken(); // waits for the first refresh
	}

	/** Head and body of a request to the app (or, with another port, the stand-in) sent from the address from. */
	static String[] http(String from, int port, String method, String pathAndQuery, String body) throws Exception {
		try (Socket socket = new Socket()) {
			// Binding the socket's local end to from sets the source address the server sees.
			socket.bind(new InetSocketAddress(from, 0));
			socket.connect(new InetSocketAddress("127.0.0.1", port), 5000);
			socket.setSoTimeout(20000);
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			// With HTTP/1.0 the server closes the connection after its reply, which is what lets
			// readAllBytes return; Content-Type is text/xml even for GET.
			out.write((method + " " + pathAndQuery + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\nContent-Type: text/xml; charset=utf-8\r\n"
					+ "Content-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Head and body are split at the first blank line; a reply without one makes substring
			// throw.
			int i = response.indexOf("\r\n\r\n");
			return new String[] { response.substring(0, i), response.substring(i + 4) };
		}
	}

	static String get(String pathAndQuery) throws Exception {
		return http("127.0.0.1", port, "GET", pathAndQuery, null)[1];
	}

	static String post(String pathAndQuery, String body) throws Exception {
		return http("127.0.0.1", port, "POST", pathAndQuery, body)[1];
	}

	/** The query WeChat adds to base.wx: timestamp, nonce and their signature with the token. */
	static String signature(String timestamp, String nonce) {
		// The three strings are sorted before SHA-1; e.g. timestamp 1 and nonce n give the input
		// 1ntesttoken.
		String[] parts = { TOKEN, timestamp, nonce };
		java.util.Arrays.sort(parts);
		return "signature=" + SecretUtil.Sha1Encode(parts[0] + parts[1] + parts[2]) + "&timestamp=" + timestamp + "&nonce=" + nonce;
	}

	/** A message or event as WeChat posts it, from user o1 to gh_test. */
	static String message(String type, String elements) {
		// CreateTime and MsgId are fixed, so every message carries the same values for them.
		return "<xml><ToUserName><![CDATA[gh_test]]></ToUserName><FromUserName><![CDATA[o1]]></FromUserName><CreateTime>1700000000</CreateTime>"
				+ "<MsgType><![CDATA[" + type + "]]></MsgType>" + elements + "<MsgId>1</MsgId></xml>";
	}

	static String event(String event, String key) {
		return message("event", "<Event><![CDATA[" + event + "]]></Event><EventKey><![CDATA[" + key + "]]></EventKey>");
	}

	/** WeChat Pay XML of the given fields, signed with the apikey. */
	static String signedXml(String... kv) {
		// Insertion order keeps the fields in the order given; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// sign is computed over all the other fields and then added, so it comes last in the XML.
		map.put("sign", Signature.getSign(map, APIKEY));
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			sb.append("<" + e.getKey() + "><![CDATA[" + e.getValue() + "]]></" + e.getKey() + ">");
		}
		return sb + "</xml>";
	}

	static String tag(String xml, String name) {
		// Finds the first element named name, with or without CDATA; DOTALL lets a value span
		// lines, and the lazy match stops at the first closing tag.
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
