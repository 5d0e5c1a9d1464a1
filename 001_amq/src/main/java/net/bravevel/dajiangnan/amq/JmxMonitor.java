/*
 * Thread that polls a broker over JMX every delaySec seconds, logs broker totals and passes each
 * queue's counters to the MonitorListener. The constructor starts the thread, so creating one
 * begins polling. Each poll opens and closes its own JMX connection. The run and stoped flags are
 * shared with the caller: release() clears run and interrupts the sleep, and ActiveMq.release
 * waits until run() sets stoped.
 */
package net.bravevel.dajiangnan.amq;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.broker.jmx.BrokerViewMBean;
import org.apache.activemq.broker.jmx.QueueViewMBean;
import org.apache.log4j.Logger;

/**
 * activeMQ 监控类，用于触发 监控接口
 *
 */
public class JmxMonitor extends Thread {

	private Logger logger = Logger.getLogger(JmxMonitor.class);
	private MonitorListener monitorListener;
	private String url;
	private int delaySec;
	/**
	 * Volatile because release() writes these on another thread while run() and ActiveMq.release
	 * read them.
	 */
	private volatile boolean run=false;
	volatile boolean stoped=true;
 
	/**
	 * 创建并启动监控线程
	 * @param url
	 * @param monitorListener
	 * @param delaySec
	 */
	JmxMonitor(String url, MonitorListener monitorListener, int delaySec) {
		this.url=url;
		this.monitorListener=monitorListener;
		this.delaySec=delaySec;
		// run is set before start() so the loop does not exit on its first check.
		run=true;
		start();
		stoped=false;
	}
	
	void release(){
		run=false;
		// Interrupting cuts the current sleep short so the loop rechecks run at once instead of
		// after up to delaySec seconds.
		this.interrupt();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) { 
		}
	}

	
	public void run(){
		while(run){
			// monitor() returns false only when the broker name lookup finds nothing, after
			// switching patterns, so the retry uses the other pattern right away.
			if(!monitor()){
				monitor();//再次重试一次
			}
			try {
				// delaySec is in seconds, e.g. 30 gives a 30000 ms pause; an interrupt just wakes
				// the loop early.
				this.sleep(delaySec*1000);
			} catch (InterruptedException e) {
			}
		}
		stoped=true;
	}
	
	/**
	 * Two broker ObjectName forms with different key names; the first is tried until a lookup
	 * finds no match.
	 */
	private  String domain_name_5_8="org.apache.activemq:type=Broker,brokerName=localhost";
	private  String domain_name_5_5="org.apache.activemq:BrokerName=localhost,Type=Broker"; 
	private  String domain_name=domain_name_5_8;
	 	
	public boolean monitor() {
		JMXConnector jmxConnector = null;
		try {
			JMXServiceURL jmxServiceURL = new JMXServiceURL(url);
			jmxConnector = JMXConnectorFactory.connect(jmxServiceURL, null);
			MBeanServerConnection mBeanServerConnection = jmxConnector.getMBeanServerConnection(); 
			ObjectName obName = new ObjectName(domain_name); 
			Set<ObjectName> names = mBeanServerConnection.queryNames(obName, null);
			if(names.size()==0){
				// Once switched, the alternate pattern is kept for all later polls.
				domain_name=domain_name_5_5;
				return false;
			}
			Iterator<ObjectName> i = names.iterator();
			while (i.hasNext()) {
				ObjectName name = i.next();
				BrokerViewMBean brokerAdmin = MBeanServerInvocationHandler.newProxyInstance(
						mBeanServerConnection, name, BrokerViewMBean.class, true);
				String brokerName = brokerAdmin.getBrokerName();
				logger.debug("BrokerName =" + brokerName);
				long messages = brokerAdmin.getTotalMessageCount();
				logger.debug("messages =" + messages);
				long consumerCount = brokerAdmin.getTotalConsumerCount();
				logger.debug("consumerCount =" + consumerCount);
				long dequeueCount = brokerAdmin.getTotalDequeueCount();
				logger.debug("dequeueCount =" + dequeueCount);
				long enqueueCount = brokerAdmin.getTotalEnqueueCount();
				logger.debug("enqueueCount =" + enqueueCount);
				ObjectName[] topicList = brokerAdmin.getTopics();
				if (topicList != null && topicList.length > 0) {
					logger.debug("topic =" + topicList.length + " " + topicList[0]);
				}
				ObjectName[] queueList = brokerAdmin.getQueues();
				if (queueList != null && queueList.length > 0) {
					logger.debug("queue =" + queueList.length + " " + queueList[0]);
				}

				for (ObjectName queue : queueList) {
					QueueViewMBean queueViewMBean = MBeanServerInvocationHandler.newProxyInstance(
							mBeanServerConnection, queue, QueueViewMBean.class, true);

					if(monitorListener!=null){
						monitorListener.queueInfo(queueViewMBean.getName(), queueViewMBean.getConsumerCount(),queueViewMBean.getProducerCount(), 
							queueViewMBean.getQueueSize(), queueViewMBean.getEnqueueCount(), queueViewMBean.getDequeueCount());
					} 
					
					logger.debug(queueViewMBean.getName());
					logger.debug(queueViewMBean.getQueueSize());
					logger.debug(queueViewMBean.getProducerCount());
					logger.debug(queueViewMBean.getConsumerCount());
					logger.debug(queueViewMBean.getEnqueueCount());
					logger.debug(queueViewMBean.getDequeueCount());
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jmxConnector != null) {
				try {
					jmxConnector.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
}
