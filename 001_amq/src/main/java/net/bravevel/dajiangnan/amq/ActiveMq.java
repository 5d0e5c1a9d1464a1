/*
 * Sends and receives serializable objects on named ActiveMQ queues, caching one started connection
 * and session per broker URL, queue name and role in beanHt. send and the receive methods share
 * this cache: each builds its key the same way and creates its producer or consumer on first use.
 * Messages are received either by blocking on the caller's thread or by a new background thread
 * that feeds a MessageReceive. An optional JmxMonitor polls broker statistics, and release() is
 * meant to be called at program exit to close every cached connection and then wait for the
 * monitor thread to end.
 */
package net.bravevel.dajiangnan.amq;

import com.aspire.nm.component.commonUtil.log.ReleaseLogger;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import net.bravevel.dajiangnan.amq.loggerUtil.Receiver;
import net.bravevel.dajiangnan.amq.loggerUtil.Sender;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.log4j.Logger;

public class ActiveMq {
	/**
	 * Set by setMonitorListener; release() stops and waits only for the monitor held here.
	 */
	private JmxMonitor jmxMonitor=null; 
    private Logger sendLogger = Logger.getLogger(Sender.class);
    private Logger receiveLogger = Logger.getLogger(Receiver.class);
    private Logger releaseLogger = Logger.getLogger(ReleaseLogger.class);
    /**
     * Keys look like "<brokerUrl>_<queue>_pro" or "_con", so a producer and a consumer on the same
     * queue get separate connections.
     */
    private Hashtable<String,Bean> beanHt=new Hashtable<String,Bean>();

	
	/**
	 * 按照列表连接字符串
	 * @param ips
	 * @return
	 */
	private String getBrokerUrl(String ips[]){
		// ips must hold at least one entry; if the first is already a full URL, it is used as is
		// and the rest are ignored.
		if(ips[0].startsWith("failover://(")||ips[0].startsWith("tcp://")){
			return ips[0];
		}
		
		String brokerUrl = "";
		brokerUrl += "failover://(";
		for (String ip : ips) {
			brokerUrl += "tcp://" + ip + ":61616,";
		}
		brokerUrl = brokerUrl.substring(0, brokerUrl.length() - 1);
		brokerUrl+=")?randomize=false&jms.useAsyncSend=true";
		return brokerUrl;
	}

	/**
	 * Returns the cached Bean for this key, or opens, starts and caches a non-transacted
	 * auto-acknowledge session on the queue; the producer and consumer are left for the callers to
	 * add.
	 */
	private Bean getJmsBean(String ips[],String queueName,String pro_con) throws JMSException{
		String brokerUrl = getBrokerUrl(ips);
		String key = brokerUrl+"_"+queueName+"_"+pro_con;
        if(beanHt.get(key)==null){
        	ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
        	// Lets ObjectMessage payloads of any class be deserialized on receive.
        	connectionFactory.setTrustAllPackages(true);
			Connection connection = connectionFactory.createConnection() ;
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination destination = session.createQueue(queueName);
			Bean bean=new Bean();
			bean.setDestination(destination);
			bean.setConnection(connection);
			bean.setSession(session);
			bean.setQueueName(queueName);
			bean.setStart(true);
			beanHt.put(key, bean);
        }
        return beanHt.get(key);
	}
	
	private Bean getJmsBeanConsumer(String ips[],String queueName) throws JMSException{
		Bean bean=getJmsBean(ips,queueName,"con");
		if(bean.getConsumer()==null){
        	MessageConsumer consumer = bean.getSession().createConsumer(bean.getDestination());
        	bean.setConsumer(consumer);
        }
        return bean ;
	}	
	
	private ReceiveResult receive(Bean bean) throws JMSException{
      
		// Blocks with no timeout; JMS returns null only if the consumer is closed meanwhile, e.g.
		// by stopConQueue. Every message is expected to be an ObjectMessage.
		ObjectMessage objectMessage =  (ObjectMessage)bean.getConsumer().receive();
        if(objectMessage==null)return null;
        ActiveMQObjectMessage activeMQObjectMessage = (ActiveMQObjectMessage)objectMessage;
        ReceiveResult receiveResult = new ReceiveResult();
        receiveResult.setMqMessageId(activeMQObjectMessage.getMessageId().toString());
        receiveResult.setPriority(activeMQObjectMessage.getPriority());
        receiveResult.setSenderTime(DateUtil.formatDateString(activeMQObjectMessage.getTimestamp()));
        receiveResult.setMqBrokerInTime(DateUtil.formatDateString(activeMQObjectMessage.getBrokerInTime()));
        // Milliseconds the message stayed on the broker, e.g. in at 1000 and out at 1250 gives
        // 250.
        receiveResult.setMqKeepTimes(activeMQObjectMessage.getBrokerOutTime()-activeMQObjectMessage.getBrokerInTime());
        receiveResult.setSerializable(objectMessage.getObject());
        return receiveResult;
	}
	
	/**
	 * 释放 activeMQ 的资源
	 * 程序退出的时候调用
	 * @throws JMSException
	 */
	public void release() throws JMSException{
		releaseLogger.debug("release start");
		// Removing through the iterator empties beanHt while walking it; unstarted beans are
		// dropped without release.
		Iterator<String> it=beanHt.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			Bean bean = beanHt.get(key);
			if(bean.isStart()){
				bean.release();
			}
			it.remove();
		}
		
		if(jmxMonitor!=null){
			jmxMonitor.release();
			// Polls each second until the monitor thread leaves its loop and sets stoped.
			while(jmxMonitor.stoped==false){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				releaseLogger.debug("release ...");
			}
		}
		
		releaseLogger.debug("release sucess");
	}
	
	public String send(String ips[],String queueName,int priority,Serializable serializable) throws JMSException{
		Bean bean=getJmsBean(ips, queueName, "pro");
        if(bean.getProducer()==null){
        	MessageProducer producer = bean.getSession().createProducer(bean.getDestination());
    		producer.setDeliveryMode(DeliveryMode.PERSISTENT);
        	bean.setProducer(producer);
        }
        // Priority is set on the shared producer on every call, so it applies to this message
        // only.
        bean.getProducer().setPriority(priority);
        ObjectMessage message = bean.getSession().createObjectMessage(serializable);
        bean.getProducer().send(message);
        sendLogger.info(message.getObject());
		// The message ID is assigned by the send call, so it is read only after sending.
		return ((ActiveMQObjectMessage)message).getMessageId().toString();
	}
	  
	public ReceiveResult blockReceive(String ips[],String queueName) throws JMSException{
		Bean bean=getJmsBeanConsumer(ips, queueName);
		ReceiveResult receiveResult=receive(bean);
		if(receiveResult!=null){
			receiveLogger.info(receiveResult.getSerializable());
		}
		return receiveResult;
	}
	
	/**
	 * Rebuilds the consumer key exactly as getJmsBean does; after removal, a later receive on this
	 * queue opens a fresh connection.
	 */
	public void stopConQueue(String ips[],String queueName) throws JMSException{
		String brokerUrl = getBrokerUrl(ips);
		String key = brokerUrl+"_"+queueName+"_con";
		if(beanHt.get(key)!=null){
			beanHt.get(key).release();
			beanHt.remove(key);
		}
	}
	 
	/**
	 * Returns at once; the consumer loop runs on a new thread and calls messageReceive on that
	 * thread for each message.
	 */
	public void receive(String ips[],String queueName,final MessageReceive messageReceive) throws JMSException{
		final Bean bean=getJmsBeanConsumer(ips, queueName);
		new Thread(){
			private Bean bean;
			private MessageReceive messageReceive;
			public Thread setParam(Bean bean,MessageReceive messageReceive){
				this.bean=bean;
				this.messageReceive=messageReceive;
				return this;
			}
			public void run(){
				while(true){
					// Leaves the loop once the shared bean is no longer started; a JMSException
					// also ends it, and a null result is skipped.
					if(bean.isStart()==false){
						break;
					}
					ReceiveResult receiveResult = null;
					try {
						receiveResult = receive(bean);
					} catch (JMSException e) {
						e.printStackTrace();
						break;
					}
					 if(receiveResult!=null){
						 messageReceive.receive(receiveResult);
						 receiveLogger.info(receiveResult.getSerializable());
					 }
				 }
			}
		}.setParam(bean,messageReceive).start();
	}
	
	public void setMonitorListener(String url,MonitorListener listener,int delaySec){
		 // The monitor thread starts polling as soon as it is constructed.
		 this.jmxMonitor= new JmxMonitor(url,listener,delaySec);
	}
	
 
}
