/*
 * Base for messages sent to the ISMG, holding Sequence_Id and version plus the packet builder that
 * a subclass creates in buildOutMessage.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp.interfaces;

import java.io.Serializable;

import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;

/**
 * 发往ISMG的消息：buildOutMessage 把消息写入 outMessage，byteData 取出整个数据包
 */
public abstract class ToIsmgMsg implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long sequenceNumber;
	private byte version;
	/**
	 * Transient, so a copy restored by Java serialization has a null builder, and byteData returns
	 * null until buildOutMessage runs again.
	 */
	protected transient OutCmppBytes outMessage;
	/**
	 * 短信的来源（Msg_src）与长短信的总条数、序号，由 CmppSubmit 使用
	 */
	protected String msgSrc;
	protected int pkTotle;
	protected int pkNumber;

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

	public void setVersion(byte version)
	{
		this.version = version;
	}

	/**
	 * Same narrowing as a cast: values above 0x7F are stored as negative bytes.
	 */
	public void setVersion(int version)
	{
		this.version = (byte) version;
	}

	public abstract void buildOutMessage();

	/**
	 * 整个数据包（含 Total_Length 与 Command_Id）；buildOutMessage 之前为 null
	 */
	public byte[] byteData()
	{
		return outMessage == null ? null : outMessage.getBytes();
	}
}
