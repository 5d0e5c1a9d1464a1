package net.bravevel.dajiangnan.xxx.service;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class TaskService {
	private static Logger logger = Logger.getLogger(TaskService.class);
	private ReentrantLock lock = new ReentrantLock();

	public void doJob() {
		// Returns at once while another call holds the lock, so overlapping runs are skipped
		// rather than queued; the check and the locking are one step.
		if (!lock.tryLock()) {
			logger.debug(" isLocked , return");
			return;
		}
		try {
			logger.debug("doJob start");
			Thread.sleep(20000);
			logger.debug("doJob done");
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
}
