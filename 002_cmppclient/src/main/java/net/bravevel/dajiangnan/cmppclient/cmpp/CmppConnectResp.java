package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.DataOutputStream;
import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;

/**
 * 这个是收到CmppConnect后吐出的数据，指出是否连接成功。
 * @see FromIsmgMsg
 * @see CmppConnect
 *
 */
public class CmppConnectResp extends FromIsmgMsg {
	private int result;
	/**
	 * -1 means not received. packBytes never sets this field, and buildOutMessage never writes it.
	 */
	private int ability = -1;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getAbility() {
		return ability;
	}

	public void setAbility(int ability) {
		this.ability = ability;
	}

	public CmppConnectResp(int version) {
		setVersion(version);
	}

	@Override
	public void packBytes(InCmppStream inMessage) {
		try {
			setSequenceNumber(inMessage.readInt());
			// In version 2 the status field is one byte. Any other version reads it as a 4-byte
			// int. A read failure is printed and counts as a bad message structure (1).
			if (getVersion() ==CMPP.CMPP_VERSION_2) {
				setResult(inMessage.readByte());
			} else {
				setResult(inMessage.readInt());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			setResult(1);
		}
	}

	@Override
	public void buildOutMessage(DataOutputStream dataOut) throws IOException {
		// 13 = 12-byte header + 1-byte status. 16 = 12-byte header + 4-byte status. Keep this in
		// step with the status width written below.
		if (getVersion() ==CMPP.CMPP_VERSION_2) {
			dataOut.writeInt(13);// total_length
		} else {
			dataOut.writeInt(16);
		}
		dataOut.writeInt(CMPP.CMPP_CONNECT_RESP);// command_id
		dataOut.writeInt((int) getSequenceNumber());// sequence_id
		if (getVersion() ==CMPP.CMPP_VERSION_2) {
			dataOut.writeByte(result);
		} else {
			dataOut.writeInt(result);
		}
	}
}
