/*
 * Test base: start runs an Ismg and a client against it, the queues gather what the client hands
 * back, next and waitFor fail a test after 5 seconds, and stop closes both after each test.
 */
package net.bravevel.dajiangnan.cmppclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.handler.annotation.MoRouting;
import net.bravevel.dajiangnan.ismg.Ismg;

/** A CmppMoMt logged in to the stand-in gateway on a free port, and what it hands to MtProcess and MoProcess. */
public abstract class ClientAgainstIsmg {
    static final String SP = "901234", SECRET = "abc123";
    protected Ismg ismg;
    protected CmppMoMt client;
    protected final BlockingQueue<CmppSubmit> resps = new LinkedBlockingQueue<>();
    protected final Mo mo = new Mo();

    public static class Mo implements MoProcess {
        final BlockingQueue<CmppDeliver> reports = new LinkedBlockingQueue<>(), delivers = new LinkedBlockingQueue<>(), routed = new LinkedBlockingQueue<>();

        @Override
        public void processReport(CmppDeliver d) {
            reports.add(d);
        }

        @Override
        public String processDeliver(CmppDeliver d) {
            delivers.add(d);
            return "echo: " + d.getMessageContentForDB();
        }

        @MoRouting(contentPattern = "td", destPattern = "10659001")
        public String unsubscribe(CmppDeliver d) {
            routed.add(d);
            return "bye";
        }
    }

    protected CmppMoMt start(byte version, int nodeNum, int submitTimeout, int activeTest, int maxResend) throws Exception {
        ismg = new Ismg(0, SP, SECRET, (byte) 0x30);
        ismg.reportDelay = 50;
        client = new CmppMoMt(resps::add, mo, "127.0.0.1", ismg.getPort(), 100, submitTimeout, nodeNum, activeTest, maxResend, version, "MTEST", SP, SP, SECRET, true);
        return client;
    }

    @After
    public void stop() {
        if (client != null)
            client.release();
        if (ismg != null)
            ismg.close();
    }

    static <T> T next(BlockingQueue<T> q) throws InterruptedException {
        T t = q.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing came in 5 s", t);
        return t;
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                fail("not seen in 5 s: " + what);
    }
}
