/*
 * Drives the gateway over HTTP after the test environment is started once for the class. The tests
 * check replies to signed GET and POST requests on /base.wx and which TestWx hooks ran. At startup
 * the gateway must post TestWx.MENU and load a jsapi ticket and a list of allowed addresses.
 * Requests that fail the signature check get an empty body, and requests from an address outside
 * that list get a refusal text.
 */
package net.bravevel.dajiangnan.wx;

import static net.bravevel.dajiangnan.wx.WxTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import net.bravevel.dajiangnan.wx.constants.DynamicValue;

/** The public-account jobs of WxGateWay (base.wx), as WeChat calls them, and their rules. */
public class WxGateWayTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
	}

	@Test
	public void initPostsMenuAndFetchesTokenTicketAndIps() throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds in all, because the menu can reach
		// wxServer after start() returns.
		for (int i = 0; i < 100 && wxServer.menu == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(TestWx.MENU, wxServer.menu); // posted with a token the stand-in issued
		// Only the length, 86, is checked, not the ticket's content.
		assertEquals(86, DynamicValue.getJsApiTicket().length());
		assertTrue(DynamicValue.isAllowIp("127.0.0.1"));
		assertFalse(DynamicValue.isAllowIp("127.0.0.2"));
	}

	@Test
	public void echo() throws Exception {
		// With a valid signature, the echostr value comes back unchanged as the body.
		assertEquals("hello", get("/base.wx?" + signature("1700000000", "n1") + "&echostr=hello"));
	}

	@Test
	public void textAnsweredWithTextOrNews() throws Exception {
		// The reply is addressed to o1 and sent from gh_test, as the following assertions show.
		String text = post("/base.wx?" + signature("1", "n"), message("text", "<Content><![CDATA[text hi]]></Content>"));
		assertEquals("text", tag(text, "MsgType"));
		assertEquals("re:text hi", tag(text, "Content"));
		assertEquals("o1", tag(text, "ToUserName"));
		assertEquals("gh_test", tag(text, "FromUserName"));
		String news = post("/base.wx?" + signature("1", "n"), message("text", "<Content><![CDATA[news]]></Content>"));
		assertEquals("news", tag(news, "MsgType"));
		assertEquals("1", tag(news, "ArticleCount"));
		assertEquals("title news", tag(tag(tag(news, "Articles"), "item"), "Title"));
	}

	@Test
	public void events() throws Exception {
		String q = "/base.wx?" + signature("1", "n");
		assertEquals("welcome o1", tag(post(q, event("subscribe", "")), "Content"));
		// unsubscribe and VIEW produce an empty body; their effect shows only in TestWx.calls,
		// which is checked at the end.
		assertEquals("", post(q, event("unsubscribe", "")));
		assertEquals("key:text k", tag(post(q, event("CLICK", "text k")), "Content"));
		assertEquals("title news k", tag(post(q, event("CLICK", "news k")), "Title"));
		assertEquals("", post(q, event("VIEW", "http://view")));
		// Uses containsAll rather than equals, since calls keeps entries from every test in the
		// run.
		assertTrue(TestWx.calls.containsAll(java.util.Arrays.asList("subscribe o1", "unsubscribe o1", "view o1 http://view")));
	}

	@Test
	public void signatureChecks() throws Exception {
		// Each of these four requests (empty nonce, empty timestamp, no signature, changed nonce)
		// fails the signature check and gets an empty body, even though echostr is present.
		assertEquals("", get("/base.wx?" + signature("1", "n").replace("nonce=n", "nonce=") + "&echostr=e"));
		assertEquals("", get("/base.wx?" + signature("1", "n").replace("timestamp=1", "timestamp=") + "&echostr=e"));
		assertEquals("", get("/base.wx?timestamp=1&nonce=n&echostr=e"));
		assertEquals("", get("/base.wx?" + signature("1", "n").replace("nonce=n", "nonce=m") + "&echostr=e"));
		// The size is recorded first to show that the refused POST below calls no hook.
		int calls = TestWx.calls.size();
		assertEquals("", post("/base.wx?" + signature("1", "n").replace("timestamp=1", "timestamp=2"), event("subscribe", "")));
		assertEquals(calls, TestWx.calls.size());
	}

	@Test
	public void textComesBeforeNews() throws Exception {
		String q = "/base.wx?" + signature("1", "n");
		// Content holding both words gets the text reply, so text wins over news for messages and
		// for clicks alike.
		assertEquals("re:text news", tag(post(q, message("text", "<Content><![CDATA[text news]]></Content>")), "Content"));
		assertEquals("key:text news", tag(post(q, event("CLICK", "text news")), "Content"));
	}

	@Test
	public void noReplyWhenTheWxAnswersNothing() throws Exception {
		String q = "/base.wx?" + signature("1", "n");
		// When TestWx returns null for both text and news, the body is empty, not an empty XML
		// message.
		assertEquals("", post(q, message("text", "<Content><![CDATA[quiet]]></Content>")));
		assertEquals("", post(q, event("CLICK", "quiet")));
	}

	@Test
	public void callbacksFromOtherAddressesRefused() throws Exception {
		String q = "/base.wx?" + signature("1", "n");
		assertEquals("refuse ip = 127.0.0.2", http("127.0.0.2", port, "GET", q + "&echostr=e", null)[1]);
		assertEquals("refuse ip = 127.0.0.2", http("127.0.0.2", port, "POST", q, event("subscribe", ""))[1]);
		assertEquals("refuse ip = 127.0.0.2", http("127.0.0.2", port, "POST", "/scan.wx", "<xml/>")[1]);
		assertEquals("refuse ip = 127.0.0.2", http("127.0.0.2", port, "POST", "/payed.wx", "<xml/>")[1]);
		// /h5pay.wx from the same address answers "params lack" instead, so its parameter check
		// runs before, or without, any address check.
		assertEquals("params lack", http("127.0.0.2", port, "GET", "/h5pay.wx", null)[1]);
	}
}
