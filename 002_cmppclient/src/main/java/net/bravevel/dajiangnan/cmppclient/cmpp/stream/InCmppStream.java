/*
 * Reads a message body through DataInputStream, so integers come out big-endian and in the order
 * the parsing code asks for them. The connection the packet arrived on is carried along for any
 * handler that needs to answer on it.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp.stream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.connect.MessageSocket;

/**
 * 收到的一条消息的消息体（自 Sequence_Id 起），以及收到它的连接
 */
public class InCmppStream
{
	private final DataInputStream in;
	private final MessageSocket messageSocket;

	public InCmppStream(byte[] body, MessageSocket messageSocket)
	{
		this.in = new DataInputStream(new ByteArrayInputStream(body));
		this.messageSocket = messageSocket;
	}

	public int readInt() throws IOException
	{
		return in.readInt();
	}

	public long readLong() throws IOException
	{
		return in.readLong();
	}

	public byte readByte() throws IOException
	{
		return in.readByte();
	}

	public byte[] readBytes(int n) throws IOException
	{
		byte[] b = new byte[n];
		// readFully either fills all n bytes or throws EOFException when the body runs short; a
		// short array is never returned.
		in.readFully(b);
		return b;
	}

	public MessageSocket getMessageSocket()
	{
		return messageSocket;
	}
}
