/*
 * Counts traffic events for one CmppMoMt. Each counter is an AtomicLong with an Increment method
 * that adds one and a getter that reads it, so any thread can bump or read a counter without a
 * lock. oldSubmitCount is the only value that is stored rather than counted. Nothing here resets a
 * counter, so each one only grows for the life of the object.
 */
package net.bravevel.dajiangnan.cmppclient.control;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of one CmppMoMt, shared by its connectors and handlers: submits asked for
 * (senderSubmit), first sends, first/second/later resends, given-up submits (Over), reports and
 * uplinks received.
 */
public class StatusInfo {
    /**
     * incrementAndGet is atomic, so two threads counting at once never lose an increment; the
     * returned new value is discarded.
     */
    private final AtomicLong cmppSenderSubmit = new AtomicLong();
    private final AtomicLong submitCount = new AtomicLong();
    /**
     * Plain volatile long with no increment of its own: a caller stores a snapshot through
     * setOldSubmitCount, and volatile makes the latest store visible to readers on other threads.
     */
    private volatile long oldSubmitCount;
    private final AtomicLong re1submitCount = new AtomicLong();
    private final AtomicLong re2submitCount = new AtomicLong();
    private final AtomicLong reMoresubmitCount = new AtomicLong();
    private final AtomicLong overCount = new AtomicLong();
    private final AtomicLong reportCount = new AtomicLong();
    private final AtomicLong deliverCount = new AtomicLong();

    public void IncrementCmppSenderSubmit() { cmppSenderSubmit.incrementAndGet(); }
    public void IncrementSubmitCount() { submitCount.incrementAndGet(); }
    public void IncrementRe1submitCount() { re1submitCount.incrementAndGet(); }
    public void IncrementRe2submitCount() { re2submitCount.incrementAndGet(); }
    public void IncrementReMoresubmitCount() { reMoresubmitCount.incrementAndGet(); }
    public void IncrementOverCount() { overCount.incrementAndGet(); }
    public void IncrementReportCount() { reportCount.incrementAndGet(); }
    public void IncrementDeliverCount() { deliverCount.incrementAndGet(); }

    public long getCmppSenderSubmit() { return cmppSenderSubmit.get(); }
    public long getSubmitCount() { return submitCount.get(); }
    public long getOldSubmitCount() { return oldSubmitCount; }
    public void setOldSubmitCount(long oldSubmitCount) { this.oldSubmitCount = oldSubmitCount; }
    public long getRe1submitCount() { return re1submitCount.get(); }
    public long getRe2submitCount() { return re2submitCount.get(); }
    public long getReMoresubmitCount() { return reMoresubmitCount.get(); }
    public long getOverCount() { return overCount.get(); }
    public long getReportCount() { return reportCount.get(); }
    public long getDeliverCount() { return deliverCount.get(); }
}
