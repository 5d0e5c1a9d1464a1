/*
 * Heartbeat request sent to the gateway: the byte constructor restores the sequence id from a
 * received body, and buildOutMessage writes a frame whose only body field is that id.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;

/**
 * 发往ISMG的心跳消息
 * @see ToIsmgMsg
 *
 */
public class CmppActiveTest extends ToIsmgMsg
{

	public CmppActiveTest(){
		
	}
	
	/**
	 * bytes must begin at the sequence id field and hold at least 4 bytes; anything after them is
	 * ignored.
	 */
	public CmppActiveTest(byte[] bytes, byte version)
	{
		setVersion(version);
		byte[] seq_tmp = new byte[4];
		System.arraycopy(bytes, 0, seq_tmp, 0, seq_tmp.length);//Sequence Id
		setSequenceNumber(BytesUtil.bytes4ToInt(seq_tmp));
	}

	@Override
	public void buildOutMessage()
	{
		try
		{
			outMessage = new OutCmppBytes(CMPP.CMPP_ACTIVE_TEST);
			outMessage.writeInt((int) getSequenceNumber());
		} catch (IOException e)
		{
			e.printStackTrace(System.out);
		}
	}

	@Override
	public String toString()
	{
		return "sequenceNumber=" + getSequenceNumber() + ",version="
				+ getVersion();
	}
}
