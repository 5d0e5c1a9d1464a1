/*
 * Reply this client sends to a gateway heartbeat: the byte constructor takes the sequence id and a
 * one-byte result from a received body, and buildOutMessage writes the sequence id followed by one
 * reserved byte.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;

/**
 * 响应ISMG发过来的心跳消息检查包
 * @see ToIsmgMsg
 *
 */
public class CmppActive_TestResp extends ToIsmgMsg
{

	private byte result;
	

	public byte getResult()
	{
		return result;
	}

	public void setResult(byte result)
	{
		this.result = result;
	}

	public CmppActive_TestResp()
	{
		
	}

	/**
	 * bytes must begin at the sequence id and hold at least 5 bytes; the fifth is kept as result.
	 */
	public CmppActive_TestResp(byte[] bytes, byte version)
	{
		setVersion(version);
		byte[] seq_tmp = new byte[4];
		System.arraycopy(bytes, 0, seq_tmp, 0, seq_tmp.length);//Sequence Id
		setSequenceNumber(BytesUtil.bytes4ToInt(seq_tmp));
		result = bytes[4];//reserved
	}
	

	@Override
	public void buildOutMessage()
	{
		try
		{
			outMessage = new OutCmppBytes(CMPP.CMPP_ACTIVE_TEST_RESP);
			// Body is the sequence id, then a reserved byte that is always 0 whatever result
			// holds; result shows only through its getter and toString.
			outMessage.writeInt((int) getSequenceNumber());
			// reserved
			outMessage.writeByte((byte) 0);
		} catch (IOException e)
		{
			e.printStackTrace(System.out);
		}
	}

	@Override
	public String toString()
	{
		return "sequenceNumber=" + getSequenceNumber() + ",version="
				+ getVersion() + ",result=" + this.result;
	}
}
