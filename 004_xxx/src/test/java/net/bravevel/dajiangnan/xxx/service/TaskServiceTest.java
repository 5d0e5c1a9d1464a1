/*
 * Checks TaskService.doJob's lock through its log. An appender collects TaskService's messages
 * while one thread runs doJob and holds the lock. A second call on the test thread must return
 * within 2 seconds, logging isLocked , return. After the first thread is interrupted, a new run
 * must log doJob start again.
 */
package net.bravevel.dajiangnan.xxx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class TaskServiceTest {

	/**
	 * Copy-on-write, because the appender adds from worker threads while the test reads.
	 */
	private final List<String> logged = new CopyOnWriteArrayList<String>();

	@Test
	public void overlappingRunIsSkippedAndAnInterruptedRunFreesTheLock() throws Exception {
		Logger.getLogger(TaskService.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage().trim());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		TaskService taskService = new TaskService();
		Thread first = start(taskService, 1);

		long begin = System.currentTimeMillis();
		taskService.doJob();
		assertTrue(System.currentTimeMillis() - begin < 2000);
		// Index 0 holds the first run's doJob start, so the skip must be the second line logged.
		assertEquals("isLocked , return", logged.get(1));

		first.interrupt();
		first.join(5000);
		// Waits for a second doJob start after the first run was interrupted, then interrupts that
		// new run as well.
		start(taskService, 2).interrupt();
	}

	private Thread start(TaskService taskService, int starts) throws Exception {
		Thread thread = new Thread(taskService::doJob);
		thread.start();
		long deadline = System.currentTimeMillis() + 5000;
		while (logged.stream().filter("doJob start"::equals).count() < starts) {
			assertTrue(logged.toString(), System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		return thread;
	}
}
