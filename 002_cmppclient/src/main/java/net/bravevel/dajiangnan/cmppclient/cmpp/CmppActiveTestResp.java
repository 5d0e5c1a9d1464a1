/*
 * Heartbeat reply from the gateway. packBytes reads the sequence id and then one reserved byte
 * from the stream, in that order, and buildOutMessage writes the same fields back behind a fixed
 * length and command id.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.DataOutputStream;
import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;

/**
 * ISMG返回的心跳响应消息
 * @see FromIsmgMsg
 *
 */
public class CmppActiveTestResp extends FromIsmgMsg {
	private byte reserved;


	public byte getReserved() {
		return reserved;
	}

	public void setReserved(byte reserved) {
		this.reserved = reserved;
	}

	public CmppActiveTestResp() {
		
	}

	public CmppActiveTestResp(byte version) {
		setVersion(version);
	}

	@Override
	public void packBytes(InCmppStream inMessage) throws Exception {
		setSequenceNumber(inMessage.readInt());
		reserved = inMessage.readByte();//1 reserved保留位
	}

	@Override
	public void buildOutMessage(DataOutputStream dataOut) throws IOException {
		// 13 = three 4-byte ints (length, command id, sequence id) plus the single reserved byte.
		dataOut.writeInt(13);// total_length
		dataOut.writeInt(CMPP.CMPP_ACTIVE_TEST_RESP);// command_id
		dataOut.writeInt((int) getSequenceNumber());// sequence_id
		dataOut.writeByte(reserved);// reserved
	}

	@Override
	public String toString() {
		return "sequnceNumber=" + getSequenceNumber() + ",version="
				+ getVersion() + ",reserved=" + this.reserved;
	}
}
