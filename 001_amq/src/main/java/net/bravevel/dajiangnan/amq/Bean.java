/*
 * Plain holder filled through setters and read back through getters. release is its one method
 * with behaviour, and it closes the objects child-first: consumer and producer before the session
 * that created them, and the session before its connection.
 */
package net.bravevel.dajiangnan.amq;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * 一个队列的 JMS 对象（连接、会话、目的地、生产者、消费者）
 */
public class Bean {
	private Connection connection;
	private Session session;
	private Destination destination;
	private String queueName;
	private MessageProducer producer;
	private MessageConsumer consumer;
	/**
	 * Volatile so that the false written by release on one thread is seen by another thread
	 * polling isStart, with no lock needed.
	 */
	private volatile boolean start;

	/**
	 * 先清除启动标志，接收线程据此退出，再关闭持有的 JMS 对象
	 */
	public void release() throws JMSException {
		start = false;
		if (consumer != null) {
			consumer.close();
		}
		if (producer != null) {
			producer.close();
		}
		// Unlike consumer and producer, session and connection are not null-checked, so release
		// throws NullPointerException if either was never set, and a JMSException from an earlier
		// close skips every later close.
		session.close();
		connection.close();
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public MessageProducer getProducer() {
		return producer;
	}

	public void setProducer(MessageProducer producer) {
		this.producer = producer;
	}

	public MessageConsumer getConsumer() {
		return consumer;
	}

	public void setConsumer(MessageConsumer consumer) {
		this.consumer = consumer;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
}
