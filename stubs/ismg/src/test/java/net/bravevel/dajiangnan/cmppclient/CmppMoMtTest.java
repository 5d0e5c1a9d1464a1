/*
 * Each test calls start with its own version, node count, submit timeout, active-test interval and
 * resend limit, then checks what the Ismg counted or stored and the text of monitorInfo. The
 * received helper reads the Ismg's count for a command id and gives zero when none was seen. The
 * refusal tests build clients that are expected to throw InitCmppSenderException.
 */
package net.bravevel.dajiangnan.cmppclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import net.bravevel.dajiangnan.cmppclient.cmpp.CMPP;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.ismg.Ismg;

/** The jobs that take the same path in both versions, through CmppMoMt against the stand-in (CMPP 3.0). */
public class CmppMoMtTest extends ClientAgainstIsmg {
    private int received(int commandId) {
        AtomicInteger n = ismg.received.get(commandId);
        return n == null ? 0 : n.get();
    }

    @Test
    public void activeTestGoesBothWays() throws Exception {
        start((byte) 0x30, 1, 30, 1, 3);
        ismg.activeTestSeconds = 1;
        waitFor("the client's ACTIVE_TEST", () -> received(CMPP.CMPP_ACTIVE_TEST) > 0);
        waitFor("the client's ACTIVE_TEST_RESP", () -> received(CMPP.CMPP_ACTIVE_TEST_RESP) > 0);
    }

    @Test
    public void unansweredSubmitIsResentThenCountedOver() throws Exception {
        start((byte) 0x30, 1, 1, 30, 1);
        ismg.drop.set(2);
        client.submit("1065901234", "13800138000", "lost", false, null);
        CmppSubmit given = next(resps);
        assertNull(given.getResp());
        assertEquals(2, ismg.submits.size());
        assertEquals(ismg.submits.get(0).seq, ismg.submits.get(1).seq);
        String info = client.monitorInfo();
        assertTrue(info, info.startsWith("senderSubmit = 1 submit = 1(1) Re1 = 1 Re2 = 0 ReMore = 0 Over = 1"));
        assertTrue(info, info.contains("obj = 0 waitobj = 0"));
    }

    @Test
    public void monitorInfoCountsSubmitsReportsAndUplinks() throws Exception {
        start((byte) 0x30, 2, 30, 30, 3);
        client.submit("1065901234", "13800138000", "count me", true, null);
        next(resps);
        next(mo.reports);
        ismg.deliver("13900139000", "10659009", "hello");
        next(mo.delivers);
        next(resps);
        next(mo.reports);
        String info = client.monitorInfo();
        assertTrue(info, info.startsWith("senderSubmit = 2 submit = 2(2) Re1 = 0 Re2 = 0 ReMore = 0 Over = 0 Report = 2 Deliver = 1\r\n"));
        assertEquals(3, info.split("connector : ").length);
        assertTrue(client.monitorInfo().startsWith("senderSubmit = 2 submit = 2(0)"));
    }

    @Test
    public void releaseClosesEveryConnection() throws Exception {
        start((byte) 0x30, 2, 30, 30, 3);
        client.release();
        client = null;
        waitFor("connections closed", () -> ismg.logins() == 0);
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertTrue(t.getName(), !t.isAlive() || !t.getName().startsWith("cmpp-"));
    }

    private static void refused(byte version, String spId, String mtMsgSrc) {
        try {
            new CmppMoMt(null, null, "127.0.0.1", 1, 10, 30, 1, 30, 3, version, "MTEST", mtMsgSrc, spId, SECRET, true);
            fail("no InitCmppSenderException");
        } catch (InitCmppSenderException e) {
        }
    }

    @Test
    public void badSettingsAreRefused() {
        refused((byte) 0x21, SP, SP);
        refused((byte) 0x30, "1234567", SP);
        refused((byte) 0x30, SP, "1234567");
    }

    @Test(timeout = 60000)
    public void noLoginIn30SecondsIsRefused() throws Exception {
        ismg = new Ismg(0, SP, SECRET, (byte) 0x30);
        long t = System.currentTimeMillis();
        try {
            new CmppMoMt(null, null, "127.0.0.1", ismg.getPort(), 10, 30, 1, 30, 3, (byte) 30, "MTEST", SP, SP, "wrong", true);
            fail("no InitCmppSenderException");
        } catch (InitCmppSenderException e) {
            assertTrue(System.currentTimeMillis() - t >= 30000);
        }
        assertTrue(received(CMPP.CMPP_CONNECT) > 1); // refused (status 3) and tried again
        assertEquals(0, ismg.logins());
    }
}
