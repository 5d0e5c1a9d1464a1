/*
 * Throttles a caller to at most maxSendMTsInSecond calls per second by sleeping off the rest of
 * the current one-second period.
 */
package net.bravevel.dajiangnan.cmppclient.util;

public class SpeedController {

	private int sendtmpCount = 0;

	private long periodStart = System.currentTimeMillis();

	private int maxSendMTsInSecond;

	public SpeedController(int maxSendMTsInSecond) {
		this.maxSendMTsInSecond = maxSendMTsInSecond;
	}

	public void checkExcuteTimesInSecond() {

		sendtmpCount++;
		// For example, with a limit of 100, if the 100th call comes 400 ms into the period, the
		// caller sleeps 600 ms and the count resets.
		if (sendtmpCount >= maxSendMTsInSecond) {
			long elapsed = System.currentTimeMillis() - periodStart;
			if (elapsed < 1000) {
				try {
					Thread.sleep(1000 - elapsed);
				} catch (InterruptedException ex) {
					ex.printStackTrace(System.out);
					// Restores the interrupt flag, so the caller can still see the interruption.
					Thread.currentThread().interrupt();
				}
			}
			sendtmpCount = 0;
			periodStart = System.currentTimeMillis();
		}
	}

}
