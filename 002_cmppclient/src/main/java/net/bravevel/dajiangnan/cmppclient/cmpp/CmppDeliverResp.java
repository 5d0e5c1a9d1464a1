/*
 * Represents the reply to a CMPP deliver: it echoes the deliver's sequence number and msgId and
 * carries a result. The byte-array constructor parses a body that begins at the sequence number.
 * buildOutMessage writes the packet into outMessage through OutCmppBytes, with the result as one
 * byte for version 0x20 and four bytes otherwise.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;

public class CmppDeliverResp extends ToIsmgMsg {

	private long msgId;
	private int result = 0;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public CmppDeliverResp(byte version) {
		setVersion(version);
	}

	public CmppDeliverResp(byte[] bytes, byte version) {
		setVersion(version);

		// The sequence is at offset 0, msgId at 4 and the result at 12, so bytes must hold 13
		// bytes for 0x20 or 16 otherwise.
		int index = 0;
		// 1.取消息流水号
		byte[] seq_tmp = new byte[4];
		System.arraycopy(bytes, index, seq_tmp, 0, seq_tmp.length);
		setSequenceNumber(BytesUtil.bytes4ToInt(seq_tmp));
		index += 4;
		// 2.取MsgId
		byte[] msgid_tmp = new byte[8];
		System.arraycopy(bytes, index, msgid_tmp, 0, msgid_tmp.length);
		msgId = BytesUtil.bytes8ToLong(msgid_tmp);
		index += 8;
		// 3.取结果
		if(getVersion()==0x20)
		{
			// The single result byte is sign-extended, so 0xFF becomes -1.
			result = bytes[index];
			index += 1;
		}
		else
		{
			byte[] result_tmp = new byte[4];
			System.arraycopy(bytes, index, result_tmp, 0, result_tmp.length);
			result = BytesUtil.bytes4ToInt(result_tmp);
			index += 4;
		}

	}

	@Override
	public void buildOutMessage() {
		try {
			outMessage = new OutCmppBytes(CMPP.CMPP_DELIVER_RESP);
			outMessage.writeInt((int) getSequenceNumber());
			outMessage.writeLong(msgId);

			// The constant 0 is written here in the width for the version, whatever the result
			// field holds.
			if (getVersion() == 0x20)
				outMessage.writeByte((byte) 0);
			else
				outMessage.writeInt(0);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	@Override
	public String toString() {
		return "sequenceNumber=" + getSequenceNumber() + ",version=" + getVersion() + 
				",msgId=" + msgId+",result=" + result;
				

	}
}
