/*
 * Holds one consumed message's payload with the broker metadata that ActiveMq.receive fills in:
 * message ID, priority, send time, broker arrival time and time held on the broker. The two times
 * are stored as formatted text, while the holding time stays in milliseconds.
 */
package net.bravevel.dajiangnan.amq;

import java.io.Serializable;

public class ReceiveResult {
  	private  String mqMessageId;
   	private  int priority;
   	/**
   	 * Broker out time minus broker in time, in milliseconds.
   	 */
   	private  long mqKeepTimes;
   	/**
   	 * Formatted by DateUtil as "yyyy-MM-dd HH:mm:ss.SSS", like senderTime.
   	 */
   	private  String mqBrokerInTime;
   	/**
   	 * The message's JMS timestamp, formatted as text.
   	 */
   	private  String senderTime;
	private  Serializable serializable;

	
	public String getMqMessageId() {
		return mqMessageId;
	}

	

	public void setMqMessageId(String mqMessageId) {
		this.mqMessageId = mqMessageId;
	}



	




	public int getPriority() {
		return priority;
	}



	public void setPriority(int priority) {
		this.priority = priority;
	}



	public long getMqKeepTimes() {
		return mqKeepTimes;
	}



	public void setMqKeepTimes(long mqKeepTimes) {
		this.mqKeepTimes = mqKeepTimes;
	}



	public String getMqBrokerInTime() {
		return mqBrokerInTime;
	}



	public void setMqBrokerInTime(String mqBrokerInTime) {
		this.mqBrokerInTime = mqBrokerInTime;
	}



	




	public String getSenderTime() {
		return senderTime;
	}



	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}



	public Serializable getSerializable() {
		return serializable;
	}



	public void setSerializable(Serializable serializable) {
		this.serializable = serializable;
	}







	/**
	 * Used by the logging and debugging code to show every field, including the payload's own
	 * toString.
	 */
	public String toString(){
		return "mqMessageId = " + mqMessageId + " , priority = " + priority + " ,senderTime = "
				+ senderTime + " ,mqBrokerInTime = " + mqBrokerInTime + " ,mqKeepTimes =" + mqKeepTimes + "【 Serializable = "+serializable+"】";
	}
}
