/*
 * Answers a public account's user messages and menu clicks with fixed text or a one-article news
 * reply, by overriding the hooks of Wx. A handler returns null where it gives no reply. The
 * subscribe, view and payment hooks only print what they are told to standard output. The
 * constructor registers a pay QR code for product example-1 through WxApi, and treats an already
 * existing code as a normal outcome.
 */
package net.bravevel.dajiangnan.examples;

import java.time.LocalDate;

import net.bravevel.dajiangnan.wx.Wx;
import net.bravevel.dajiangnan.wx.WxApi;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Item;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;
import net.bravevel.dajiangnan.wx.qr.Qrcode;

/**
 * The example web app's public account (WEB-INF/web.xml names it): welcomes subscribers, echoes
 * text, answers "news" and the NEWS menu key with an article, TODAY with the date, and prints
 * what the other hooks are told. Product example-1 gets its pay QR code for scan.wx.
 */
public class ExampleWx extends Wx {

	/**
	 * This runs on every construction. The constructor prints whatever WxApi.addQrCodeConfig
	 * returns, and passes it the arguments as they stand.
	 */
	public ExampleWx() {
		try {
			System.out.println("product example-1, QR code " + WxApi.addQrCodeConfig("example-1", "Example product", "One example product", 1));
		} catch (Qrcode.AlreadExistQRCodeException e) {
			// Reached when example-1 already has a code. Only a note is printed, and the object is
			// still built.
			System.out.println("product example-1 already has its QR code");
		}
	}

	@Override
	public String getMenuDesc() {
		// The click keys TODAY and NEWS are the strings that sendTextFromClickMenu and
		// sendNewsFromClickMenu compare against. If a key is renamed in only one place, that
		// handler returns null for the button.
		return "{\"button\":[{\"type\":\"click\",\"name\":\"Today\",\"key\":\"TODAY\"},"
				+ "{\"type\":\"click\",\"name\":\"News\",\"key\":\"NEWS\"},"
				+ "{\"type\":\"view\",\"name\":\"Site\",\"url\":\"https://www.example.com/\"}]}";
	}

	@Override
	public String sendTextFromSubscribe(String openid) {
		return "Welcome, " + openid + "! Send any text, or news.";
	}

	@Override
	public String sendTextFromText(String openid, String content) {
		// Only the exact, case-sensitive text "news" gets no text reply. Any other content,
		// including an empty string, is echoed back with a prefix.
		return "news".equals(content) ? null : "You said: " + content;
	}

	@Override
	public Items sendNewsFromText(String openid, String content) {
		// Returns the article for every text, not only for "news". A fresh Items is built on each
		// call.
		return news();
	}

	@Override
	public String sendTextFromClickMenu(String openid, String eventKey) {
		// LocalDate.now() uses the JVM's default time zone and prints as ISO yyyy-MM-dd. Every
		// other key, including NEWS, gives null here.
		return "TODAY".equals(eventKey) ? "Today is " + LocalDate.now() : null;
	}

	@Override
	public Items sendNewsFromClickMenu(String openid, String eventKey) {
		return "NEWS".equals(eventKey) ? news() : null;
	}

	@Override
	public void subscribe(String openid) {
		System.out.println("subscribe " + openid);
	}

	@Override
	public void unsubscribe(String openid) {
		System.out.println("unsubscribe " + openid);
	}

	@Override
	public void ClickMenuViewListener(String openid, String url) {
		System.out.println("view " + openid + " " + url);
	}

	@Override
	public void scanQrcodeForPayListener(String openid, String productid, String prepayid, String orderid) {
		System.out.println("scanned " + openid + " product " + productid + " prepay_id " + prepayid + " order " + orderid);
	}

	@Override
	public void payListener(String openid, String transaction_id, String orderid) {
		System.out.println("paid " + openid + " transaction " + transaction_id + " order " + orderid);
	}

	/**
	 * Builds a new list each time with a single Item, so no reply object is shared between calls.
	 */
	private static Items news() {
		Items items = new Items();
		items.getItem().add(new Item("Example news", "One article of the example account", "https://www.example.com/a.png",
				"https://www.example.com/"));
		return items;
	}
}
