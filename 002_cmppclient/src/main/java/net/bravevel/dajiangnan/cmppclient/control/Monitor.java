/*
 * The first log comes INTERVAL ms after start, and next then advances by a fixed INTERVAL, so a
 * late log is followed at once by catch-up logs. The 200 ms sleep limits how long setbRun(false)
 * takes to be seen, not counting a monitorInfo call already in progress.
 */
package net.bravevel.dajiangnan.cmppclient.control;

import net.bravevel.dajiangnan.cmppclient.CmppMoMt;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

/**
 * Logs CmppMoMt.monitorInfo() every INTERVAL ms through LogUtil.monitor until setbRun(false);
 * isStop() then turns true.
 */
public class Monitor extends Thread {
    private static final long INTERVAL = 10000L;
    private final LogUtil logger;
    private final CmppMoMt cmppMoMt;
    private volatile boolean bRun = true;
    private volatile boolean stop = false;

    public Monitor(LogUtil logger, CmppMoMt cmppMoMt) {
        super("cmpp-monitor");
        this.logger = logger;
        this.cmppMoMt = cmppMoMt;
    }

    public void setbRun(boolean bRun) {
        this.bRun = bRun;
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void run() {
        long next = System.currentTimeMillis() + INTERVAL;
        try {
            while (bRun) {
                if (System.currentTimeMillis() >= next) {
                    logger.monitor(cmppMoMt.monitorInfo());
                    next += INTERVAL;
                }
                // An interrupt is swallowed and does not end the loop; only bRun does.
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            }
        } finally {
            // Set in finally, so isStop turns true even if monitorInfo throws.
            stop = true;
        }
    }
}
