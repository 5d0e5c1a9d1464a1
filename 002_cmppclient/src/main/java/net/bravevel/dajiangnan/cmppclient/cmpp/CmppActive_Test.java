/*
 * Heartbeat request started by the gateway; packBytes reads only the sequence id, and
 * buildOutMessage rewrites it as a 12-byte frame with no further body.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.DataOutputStream;
import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;

/**
 * ISMG主动发送的心跳消息检查包
 * @see FromIsmgMsg
 *
 */
public class CmppActive_Test extends FromIsmgMsg {

	public CmppActive_Test() {
	}

	public CmppActive_Test(byte version) {
		setVersion(version);
	}

	@Override
	public void packBytes(InCmppStream inMessage) throws Exception {
		setSequenceNumber(inMessage.readInt());
	}

	@Override
	public void buildOutMessage(DataOutputStream dataOut) throws IOException {
		// 12 = three 4-byte ints: length, command id and sequence id.
		dataOut.writeInt(12);// total_length
		dataOut.writeInt(CMPP.CMPP_ACTIVE_TEST);// command_id
		dataOut.writeInt((int) getSequenceNumber());// sequence_id
	}

	@Override
	public String toString() {
		return "sequnceNumber=" + getSequenceNumber() + ",version="
				+ getVersion();
	}
}
