package net.bravevel.dajiangnan.examples;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.bravevel.dajiangnan.amq.ActiveMq;
import net.bravevel.dajiangnan.amq.ReceiveResult;

import org.apache.activemq.broker.BrokerService;

/**
 * Starts an embedded broker (name localhost, TCP 61616, JMX 1099), sends the messages given after
 * the queue name with different priorities, takes the first with blockReceive and the rest
 * through receive, prints what the JMX monitor reports, then stops the queue and releases.
 * Arguments: queueName message...
 */
public class AmqExample {

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.getManagementContext().setCreateConnector(true);
		broker.getManagementContext().setConnectorPort(1099);
		broker.addConnector("tcp://localhost:61616");
		broker.start();

		String[] ips = { "localhost" };
		String queueName = args[0];
		ActiveMq activeMq = new ActiveMq();
		for (int i = 1; i < args.length; i++) {
			System.out.println("sent " + activeMq.send(ips, queueName, i % 10, args[i]));
		}
		System.out.println("blockReceive: " + activeMq.blockReceive(ips, queueName));

		final CountDownLatch rest = new CountDownLatch(args.length - 2);
		activeMq.receive(ips, queueName, (ReceiveResult receiveResult) -> {
			System.out.println("receive: " + receiveResult);
			rest.countDown();
		});
		rest.await(10, TimeUnit.SECONDS);

		final CountDownLatch reported = new CountDownLatch(1);
		activeMq.setMonitorListener("service:jmx:rmi:///jndi/rmi://localhost:1099/jmxrmi",
				(name, consumerCount, producerCount, queueSize, enqueueCount, dequeueCount) -> {
					System.out.println("queueInfo " + name + " consumers=" + consumerCount + " producers=" + producerCount
							+ " size=" + queueSize + " enqueued=" + enqueueCount + " dequeued=" + dequeueCount);
					reported.countDown();
				}, 2);
		reported.await(20, TimeUnit.SECONDS);

		activeMq.stopConQueue(ips, queueName);
		activeMq.release();
		broker.stop();
		System.out.println("released");
	}
}
