/*
 * Queues outgoing CMPP submits for a sending thread and tracks the ones that were sent but not yet
 * answered. addJob puts submits in a bounded send queue. getJob moves the head of that queue into
 * the wait list, keyed by sequence number, and returns it; after a long idle wait it returns an
 * active test instead. Responses take entries out through removeJob, and checkSendTimeOut moves
 * timed-out entries back to the send queue. All of these share the object monitor, so the wait
 * inside getJob lets addJob and stopGetJob in to wake it.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActiveTest;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmitResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;

public class JobList {

	private List<CmppSubmit> objs = Collections.synchronizedList(new ArrayList<CmppSubmit>());
	private int maxobjs;

	private HashtableLinkList waitobjs = new HashtableLinkList();
	private int maxwaitobjs;
	private int activeTimer;

	private int submit_max_resend_count;

	public JobList(int maxobjs, int maxwaitobjs, int activeTimer, int submit_max_resend_count) {
		this.maxobjs = maxobjs;
		this.maxwaitobjs = maxwaitobjs;
		// Configured in seconds but held in milliseconds, so it can be compared directly with
		// elapsed wall-clock time.
		this.activeTimer = activeTimer * 1000;
		this.submit_max_resend_count = submit_max_resend_count;
	}

	/**
	 * Starts true, so addJob rejects every submit until setStateDisAdd(false) is called.
	 */
	private boolean disadd = true;
	private boolean stop = false;

	public void setStateDisAdd(boolean b) {
		this.disadd = b;
	}

	public synchronized ToIsmgMsg getJob() {

		long timeMillis = 0;
		long interTimeMillis = 0;

		// After stopGetJob, the loop keeps draining queued submits and returns null only once the
		// send queue is empty.
		while (!stop || objs.size() > 0) {
			// maxwaitobjs caps how many submits can be awaiting a response at the same time.
			if (objs.size() > 0 && waitobjs.size() < maxwaitobjs) {
				CmppSubmit cmppsubmit = objs.remove(0);
				if (null != cmppsubmit) {
					waitobjs.addLast(String.valueOf(cmppsubmit.getSequenceNumber()), cmppsubmit);
					return cmppsubmit;
				}
			}

			try {
				// Idle time is summed across the one-second waits. For example, activeTimer 30
				// becomes 30000 ms, so after roughly thirty seconds of empty waits an active test
				// is returned.
				if (0 != timeMillis) {
					interTimeMillis += (System.currentTimeMillis() - timeMillis);
				}
				timeMillis = System.currentTimeMillis();
				if (interTimeMillis <= activeTimer) {
					wait(1000);
				} else {
					interTimeMillis = 0;
					timeMillis = 0;
					return makeCmppctiveTest();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace(System.out);
			}
		}

		return null;
	}

	private CmppActiveTest makeCmppctiveTest() {
		CmppActiveTest activereq = new CmppActiveTest();
		activereq.setSequenceNumber(SeqTools.getSeq(SeqTools.ACTIVETESTSEQ_SEQTYPE));
		activereq.buildOutMessage();
		return activereq;
	}

	public synchronized boolean addJob(CmppSubmit cmppsubmit) {
		// Every branch calls notifyAll, so a waiting getJob rechecks its condition even when the
		// submit is rejected.
		if (disadd) {
			notifyAll();
			return false;
		} else {

			if (objs.size() < maxobjs) {
				objs.add(cmppsubmit);
				notifyAll();
				return true;
			} else {
				notifyAll();
				return false;
			}
		}
	}

	/**
	 * Tries the wait list by sequence number first. It then scans the send queue, which covers a
	 * submit that checkSendTimeOut moved back there. Returns null if neither list holds the
	 * submit.
	 */
	public synchronized CmppSubmit removeJob(CmppSubmitResp cmppsubmitresp) {
		CmppSubmit job = waitobjs.remove(String.valueOf(cmppsubmitresp.getSequenceNumber()));
		if (job != null) {
			return job;
		} else {
			for (int i = 0; i < objs.size(); i++) {
				CmppSubmit tmp = objs.get(i);
				if (tmp != null && tmp.getSequenceNumber() == cmppsubmitresp.getSequenceNumber()) {
					objs.remove(tmp);
					return tmp;
				}
			}
		}

		return null;
	}

	public synchronized void removeJob(ToIsmgMsg obj) {
		Object tmp = waitobjs.remove(String.valueOf(obj.getSequenceNumber()));
		if (tmp == null) {
			// Falls back to the send queue, where the lookup uses the list's equality check rather
			// than the sequence number.
			int i = objs.indexOf(obj);
			if (i != -1) {
				tmp = objs.get(i);
				if (null != tmp) {
					objs.remove(tmp);
				}
			}
		}
	}

	/**
	 * Only looks at the head of the wait list. It stops at the first entry that has not timed out.
	 * Timed-out submits go to the end of the send queue with their resend count raised; one already
	 * resent more than submit_max_resend_count times goes there unchanged, for the sender to give up.
	 */
	public synchronized void checkSendTimeOut(int timeOut) throws InterruptedException {
		while (waitobjs.size() > 0) {
			CmppSubmit cmppsubmit = waitobjs.getFirst();
			if (cmppsubmit != null && cmppsubmit.isTimeout(timeOut)) {
				if (cmppsubmit.getResendTimes() > submit_max_resend_count) {
					waitobjs.remove(String.valueOf(cmppsubmit.getSequenceNumber()));
					objs.add(cmppsubmit);
				} else {
					cmppsubmit.setTimeForTimeOut();
					waitobjs.remove(String.valueOf(cmppsubmit.getSequenceNumber()));
					cmppsubmit.setResendTimes(cmppsubmit.getResendTimes() + 1);

					objs.add(cmppsubmit);
				}
			} else {
				break;
			}
		}
	}

	public synchronized void clearWaitList() {
		waitobjs.clear();

	}

	/**
	 * Wakes getJob so it sees the flag at once instead of waiting out its one-second timeout.
	 */
	public synchronized void stopGetJob() {
		stop = true;
		notifyAll();
	}

	public int getSize() {
		return objs.size();
	}

	public String monitorInfo() {

		return "obj = " + objs.size() + " waitobj = " + waitobjs.size();
	}

}
