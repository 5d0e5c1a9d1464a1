/*
 * JUnit's Parameterized runner runs each test twice, once for each hex string ("30", then "20")
 * parsed into a version byte, and before each test login starts a client with two nodes. The tests
 * send plain, long, prepared and multi-number submits and compare what the Ismg parsed into its
 * Submit records with what the client handed back. Other tests push uplinks and reports from the
 * Ismg and check which queue of Mo receives them. The tests do not rely on submit order, so
 * long-message parts are matched by pkNumber and numbers are compared as sets.
 */
package net.bravevel.dajiangnan.cmppclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.ismg.Ismg.Submit;

/** The jobs whose packets differ between CMPP 3.0 and 2.0, through CmppMoMt against the stand-in. */
@RunWith(Parameterized.class)
public class CmppMoMtVersionTest extends ClientAgainstIsmg {
    @Parameters(name = "0x{0}")
    public static Collection<Object[]> versions() {
        return Arrays.asList(new Object[][] { { "30" }, { "20" } });
    }

    private final byte version;

    public CmppMoMtVersionTest(String v) {
        version = (byte) Integer.parseInt(v, 16);
    }

    @Before
    public void login() throws Exception {
        start(version, 2, 30, 30, 3);
    }

    @Test
    public void logsInNodeNumConnections() {
        assertEquals(2, ismg.logins());
    }

    @Test
    public void shortSubmitGoesOutInGbkAndItsResponseToMtProcess() throws Exception {
        client.submit("1065901234", "13800138000", "你好，短信 ok", false, "p1");
        CmppSubmit s = next(resps);
        Submit got = ismg.submits.get(0);
        assertEquals(15, got.msgFmt);
        assertEquals("你好，短信 ok", got.text);
        assertEquals("1065901234", got.srcId);
        assertArrayEquals(new String[] { "13800138000" }, got.dests);
        assertEquals("MTEST", got.serviceId);
        assertEquals(0, got.registered);
        assertEquals("p1", s.getParams());
        assertEquals(0, s.getResp().getResult());
        assertEquals(got.msgId, s.getResp().getMsgId());
        assertEquals(1, ismg.submits.size());
    }

    @Test
    public void longSubmitGoesOutAsUcs2PartsWithHeaders() throws Exception {
        String text = "长短信".repeat(30) + "end"; // 93 chars
        client.submit("1065901234", "13800138000", text, false, null);
        CmppSubmit r1 = next(resps), r2 = next(resps);
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(Arrays.asList(r1.getPkNumber(), r2.getPkNumber())));
        assertEquals(2, ismg.submits.size());
        Submit a = ismg.submits.get(0), b = ismg.submits.get(1);
        if (a.pkNumber == 2) {
            Submit t = a;
            a = b;
            b = t;
        }
        for (Submit p : new Submit[] { a, b }) {
            assertEquals(8, p.msgFmt);
            assertEquals(1, p.udhi);
            assertEquals(2, p.pkTotal);
            assertArrayEquals(new byte[] { 6, 8, 4, a.content[3], a.content[4], 2, (byte) p.pkNumber }, Arrays.copyOf(p.content, 7));
        }
        assertEquals(139, a.content.length);
        assertEquals(text, a.text + b.text);
    }

    @Test
    public void preparedSubmitIsSentToEachNumberWithTheClientsFields() throws Exception {
        CmppSubmit cs = new CmppSubmit();
        cs.setSrcId("1065901234");
        cs.setDestTerminalId("13800138000,13900139000");
        cs.setServiceId("OTHER");
        cs.setMsgSrc("999999");
        cs.setMsgFmt((byte) 15);
        cs.setPkTotle(1);
        cs.setPkNumber(1);
        cs.setMsgContent("prepared".getBytes("GBK"));
        client.submit(cs);
        next(resps);
        next(resps);
        assertEquals(2, ismg.submits.size());
        HashSet<String> dests = new HashSet<>();
        for (Submit s : ismg.submits) {
            assertEquals(1, s.dests.length);
            dests.add(s.dests[0]);
            assertEquals("prepared", s.text);
            assertEquals("MTEST", s.serviceId);
            assertEquals(SP, s.msgSrc);
        }
        assertEquals(new HashSet<>(Arrays.asList("13800138000", "13900139000")), dests);
    }

    @Test
    public void splitSubmitSendsOneSubmitANumber() throws Exception {
        client.submit("1065901234", "13800138000,13900139000,13700137000", "hi all", false, null);
        for (int i = 0; i < 3; i++)
            next(resps);
        HashSet<String> dests = new HashSet<>();
        for (Submit s : ismg.submits)
            dests.addAll(Arrays.asList(s.dests));
        assertEquals(3, ismg.submits.size());
        assertEquals(3, dests.size());
    }

    @Test
    public void reportGoesToProcessReport() throws Exception {
        client.submit("1065901234", "8613800138000", "report me", true, null);
        long msgId = next(resps).getResp().getMsgId();
        CmppDeliver r = next(mo.reports);
        assertEquals(msgId, r.getSubmitMsgId());
        assertEquals("DELIVRD", r.getStateCode());
        assertEquals("13800138000", r.getDestId());
        assertTrue(mo.delivers.isEmpty());
    }

    @Test
    public void uplinksAreRoutedOrDeliveredAndAnswered() throws Exception {
        assertTrue(ismg.deliver("8613800138000", "10659001", "TD"));
        CmppDeliver routed = next(mo.routed);
        assertEquals("13800138000", routed.getSrcTerminalId());
        CmppSubmit reply = next(resps);
        assertSame(CmppDeliver.class, reply.getParams().getClass());
        Submit got = ismg.submits.get(0);
        assertEquals("bye", got.text);
        assertEquals("10659001", got.srcId);
        assertArrayEquals(new String[] { "13800138000" }, got.dests);
        assertEquals(1, got.registered);
        next(mo.reports);

        assertTrue(ismg.deliver("13900139000", "10659009", "你好 TD"));
        assertEquals("你好 TD", next(mo.delivers).getMessageContentForDB());
        next(resps);
        got = ismg.submits.get(1);
        assertEquals("echo: 你好 TD", got.text);
        assertArrayEquals(new String[] { "13900139000" }, got.dests);
        assertNull(mo.routed.poll());
    }
}
