/*
 * Gives the gateway tests a Wx whose replies depend only on the words in the incoming text or key.
 * Content containing "text" yields a text reply, content containing "news" yields a one-item news
 * reply, and anything else yields null. Every listener hook appends one line to the static calls
 * list, which the tests read to see which hooks ran and with what values.
 */
package net.bravevel.dajiangnan.wx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Item;
import net.bravevel.dajiangnan.wx.process.msg.xmlbean.newsItems.Items;

/** The tests' Wx: text for a "text" message or key, news for "news", and every hook recorded. */
public class TestWx extends Wx {

	static final String MENU = "{\"button\":[{\"type\":\"click\",\"name\":\"a\",\"key\":\"k\"}]}";
	/**
	 * This is a CopyOnWriteArrayList, so entries added from other threads can be read by the test
	 * thread. Because it is static, entries pile up across every test in the run, and tests use
	 * containsAll or compare sizes instead of expecting an empty list.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Override
	public String getMenuDesc() { return MENU; }

	@Override
	public String sendTextFromSubscribe(String openid) { return "welcome " + openid; }

	/**
	 * Returns null unless the content contains "text". For example, "text hi" gives "re:text hi",
	 * while "quiet" gives null.
	 */
	@Override
	public String sendTextFromText(String openid, String content) { return content.contains("text") ? "re:" + content : null; }

	@Override
	public Items sendNewsFromText(String openid, String content) { return news(content); }

	@Override
	public String sendTextFromClickMenu(String openid, String eventKey) { return eventKey.contains("text") ? "key:" + eventKey : null; }

	@Override
	public Items sendNewsFromClickMenu(String openid, String eventKey) { return news(eventKey); }

	@Override
	public void subscribe(String openid) { calls.add("subscribe " + openid); }

	@Override
	public void unsubscribe(String openid) { calls.add("unsubscribe " + openid); }

	@Override
	public void ClickMenuViewListener(String openid, String url) { calls.add("view " + openid + " " + url); }

	@Override
	public void scanQrcodeForPayListener(String openid, String productid, String prepayid, String orderid) {
		calls.add("scan " + openid + " " + productid + " " + prepayid + " " + orderid);
	}

	@Override
	public void payListener(String openid, String transaction_id, String orderid) {
		calls.add("pay " + openid + " " + transaction_id + " " + orderid);
	}

	/**
	 * Returns null unless s contains "news"; otherwise it returns one item titled "title " + s, so
	 * "news k" gives "title news k".
	 */
	private static Items news(String s) {
		if (!s.contains("news")) {
			return null;
		}
		Items items = new Items();
		items.getItem().add(new Item("title " + s, "desc", "http://pic", "http://url"));
		return items;
	}
}
