/*
 * Base for parsed ISMG messages: a subclass reads its own fields in packBytes and writes them back
 * in buildOutMessage, while this class keeps the Sequence_Id and version that all of them share.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp.interfaces;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;

/**
 * ISMG发来的消息：packBytes 从消息体（自 Sequence_Id 起）解析，buildOutMessage 按网关一侧写出整个数据包
 */
public abstract class FromIsmgMsg implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long sequenceNumber;
	private byte version;

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public byte getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		// The int is narrowed to a byte. 0x20 and 0x30 are kept as they are, while values above
		// 0x7F come back negative from getVersion, for example 0x80 as -128.
		this.version = (byte) version;
	}

	public abstract void packBytes(InCmppStream inMessage) throws Exception;

	public abstract void buildOutMessage(DataOutputStream dataOut) throws IOException;
}
