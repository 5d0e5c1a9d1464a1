/*
 * Callback run on ActiveMq's receive thread once per consumed message.
 */
package net.bravevel.dajiangnan.amq;

public interface MessageReceive {
	public void receive(ReceiveResult receiveResult);
}
