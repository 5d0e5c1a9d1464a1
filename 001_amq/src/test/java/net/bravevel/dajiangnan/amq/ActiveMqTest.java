/*
 * Exercises ActiveMq and JmxMonitor against an embedded broker that is started once for the class.
 * startBroker picks free ports and starts a non-persistent broker with a TCP connector and a JMX
 * connector, then stores the TCP connect string in ips and the JMX service URL in jmxUrl for every
 * test. Each test builds its own ActiveMq, uses a queue name that no other test uses so it never
 * sees another test's messages, and releases the instance at the end. stopBroker shuts the broker
 * down after all tests.
 */
package net.bravevel.dajiangnan.amq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.jmx.BrokerViewMBean;
import org.apache.activemq.broker.jmx.QueueViewMBean;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActiveMqTest {

	private static BrokerService broker;
	private static String[] ips;
	private static String jmxUrl;

	@BeforeClass
	public static void startBroker() throws Exception {
		// Each port comes from a separate freePort probe, so the JMX port and the TCP port are
		// chosen independently.
		int jmxPort = freePort();
		broker = new BrokerService();
		broker.setBrokerName("localhost");
		// Without persistence, messages live only in memory, so every run starts with empty
		// queues.
		broker.setPersistent(false);
		broker.getManagementContext().setCreateConnector(true);
		broker.getManagementContext().setConnectorPort(jmxPort);
		broker.addConnector("tcp://localhost:" + freePort());
		broker.start();
		ips = new String[] { broker.getTransportConnectors().get(0).getPublishableConnectString() };
		jmxUrl = "service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/jmxrmi";
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void sendThenBlockReceiveGivesTheMessageFigures() throws Exception {
		ActiveMq activeMq = new ActiveMq();
		String id = activeMq.send(ips, "q.block", 7, "hello");
		ReceiveResult result = activeMq.blockReceive(ips, "q.block");
		assertEquals(id, result.getMqMessageId());
		assertEquals(7, result.getPriority());
		assertEquals("hello", result.getSerializable());
		// The sender time is fixed-width text: a four-digit year, two-digit fields and three-digit
		// milliseconds. That fixed width is why the plain string compareTo on the next line orders
		// the two times correctly.
		assertTrue(result.getSenderTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		assertTrue(result.getMqBrokerInTime().compareTo(result.getSenderTime()) >= 0);
		assertTrue(result.getMqKeepTimes() >= 0);
		// A second payload type, a map, checks that the object handed to send comes back equal
		// from blockReceive.
		HashMap<String, Integer> map = new HashMap<String, Integer>(Map.of("k", 1));
		activeMq.send(ips, "q.block", 4, map);
		assertEquals(map, activeMq.blockReceive(ips, "q.block").getSerializable());
		activeMq.release();
	}

	@Test
	public void receiveHandsMessagesToTheListenerUntilStopConQueue() throws Exception {
		ActiveMq activeMq = new ActiveMq();
		final List<String> got = new CopyOnWriteArrayList<String>();
		// One-element arrays let the lambda publish the thread it ran on, which the test later
		// joins to check that stopConQueue ends it.
		final Thread[] receiver = new Thread[1];
		final CountDownLatch two = new CountDownLatch(2);
		activeMq.receive(ips, "q.listen", (ReceiveResult r) -> {
			receiver[0] = Thread.currentThread();
			got.add((String) r.getSerializable());
			two.countDown();
		});
		activeMq.send(ips, "q.listen", 4, "a");
		activeMq.send(ips, "q.listen", 4, "b");
		assertTrue(two.await(10, TimeUnit.SECONDS));
		// Both messages carry priority 4, and the listener is expected to receive them in send
		// order.
		assertEquals(List.of("a", "b"), got);

		activeMq.stopConQueue(ips, "q.listen");
		// join waits at most 10 s; the assertion after it then fails if the receiving thread is
		// still running.
		receiver[0].join(10000);
		assertFalse(receiver[0].isAlive());
		activeMq.release();
	}

	@Test
	public void monitorReportsQueueFiguresAndReleaseStopsItAndClosesAll() throws Exception {
		ActiveMq activeMq = new ActiveMq();
		activeMq.send(ips, "q.monitor", 4, "x");
		activeMq.send(ips, "q.monitor", 4, "y");
		// One receive after two sends leaves the figures the listener must report: 2 enqueued, 1
		// dequeued and 1 still in the queue, with 1 consumer and 1 producer counted while the
		// instance is not yet released.
		activeMq.blockReceive(ips, "q.monitor");
		final CountDownLatch reported = new CountDownLatch(1);
		final long[] figures = new long[5];
		activeMq.setMonitorListener(jmxUrl, (name, consumers, producers, size, enqueued, dequeued) -> {
			// The callback can fire for other queues and more than once, so it keeps only the
			// first report for q.monitor.
			if (name.equals("q.monitor") && reported.getCount() > 0) {
				figures[0] = consumers;
				figures[1] = producers;
				figures[2] = size;
				figures[3] = enqueued;
				figures[4] = dequeued;
				reported.countDown();
			}
		}, 1);
		assertTrue(reported.await(20, TimeUnit.SECONDS));
		assertEquals(1, figures[0]);
		assertEquals(1, figures[1]);
		assertEquals(1, figures[2]);
		assertEquals(2, figures[3]);
		assertEquals(1, figures[4]);

		activeMq.release();
		// After release, no JmxMonitor thread may still be alive.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread instanceof JmxMonitor && thread.isAlive());
		}
		// The broker updates its consumer and producer counts some time after the client closes,
		// so the check polls the broker-side queue for up to 10 s before asserting that both are
		// zero.
		Destination queue = broker.getRegionBroker().getDestinationMap().get(new ActiveMQQueue("q.monitor"));
		long deadline = System.currentTimeMillis() + 10000;
		while (queue.getConsumers().size() + queue.getDestinationStatistics().getProducers().getCount() > 0
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(0, queue.getConsumers().size() + queue.getDestinationStatistics().getProducers().getCount());
	}

	@Test
	public void brokerUrlIsAFailoverListOfHostsOrAReadyUrl() throws Exception {
		// getBrokerUrl is private, so it is reached through reflection. The three cases cover bare
		// hosts turned into a failover list on port 61616, a first entry that is already a URL
		// returned as is with the rest ignored, and a lone failover URL left unchanged.
		Method getBrokerUrl = ActiveMq.class.getDeclaredMethod("getBrokerUrl", String[].class);
		getBrokerUrl.setAccessible(true);
		ActiveMq activeMq = new ActiveMq();
		assertEquals("failover://(tcp://hostA:61616,tcp://hostB:61616)?randomize=false&jms.useAsyncSend=true",
				getBrokerUrl.invoke(activeMq, (Object) new String[] { "hostA", "hostB" }));
		assertEquals("tcp://hostA:1234", getBrokerUrl.invoke(activeMq, (Object) new String[] { "tcp://hostA:1234", "hostB" }));
		assertEquals("failover://(tcp://hostA:1)", getBrokerUrl.invoke(activeMq, (Object) new String[] { "failover://(tcp://hostA:1)" }));
	}

	@Test
	public void monitorRetriesWithTheOldBrokerNaming() throws Exception {
		ActiveMq activeMq = new ActiveMq();
		activeMq.send(ips, "q.old", 4, "z");
		// Builds a separate MBean server that registers the broker under the old naming,
		// BrokerName=localhost,Type=Broker. The queue MBeans keep the names the running broker
		// gives them and forward every call to the platform server, so their figures are live.
		MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
		MBeanServer old = MBeanServerFactory.newMBeanServer();
		old.registerMBean(new StandardMBean(broker.getAdminView(), BrokerViewMBean.class),
				new ObjectName("org.apache.activemq:BrokerName=localhost,Type=Broker"));
		for (ObjectName queue : broker.getAdminView().getQueues()) {
			old.registerMBean(new StandardMBean(MBeanServerInvocationHandler.newProxyInstance(platform, queue,
					QueueViewMBean.class, true), QueueViewMBean.class), queue);
		}
		int port = freePort();
		// A fresh RMI registry on a free port lets the connector server be reached at /jmxrmi,
		// like the broker's own JMX connector.
		LocateRegistry.createRegistry(port);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(url, null, old);
		server.start();

		final CountDownLatch reported = new CountDownLatch(1);
		JmxMonitor monitor = new JmxMonitor(url.toString(), (name, consumers, producers, size, enqueued, dequeued) -> {
			if (name.equals("q.old")) {
				reported.countDown();
			}
		}, 60);
		assertTrue(reported.await(20, TimeUnit.SECONDS));
		long deadline = System.currentTimeMillis() + 5000; // both passes close their JMX connection
		// Polls for up to 5 s until the connector server lists no open connections.
		while (server.getConnectionIds().length > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(0, server.getConnectionIds().length);
		// The monitor is released before its connector server stops.
		monitor.release();
		server.stop();
		activeMq.release();
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
