/*
 * Callback JmxMonitor calls once per broker queue on each poll.
 */
package net.bravevel.dajiangnan.amq;

public interface MonitorListener {
	public void queueInfo(
			String name, 
			long consumerCount, 
			long producerCount, 
			long queueSize,
			long enqueueCount,
			long dequeueCount
	);
}
