/*
 * Holds the gateway's reply to a submit: the sequence number, the message id the gateway assigned
 * and a result code, plus a locally set response time. packBytes reads these from an InCmppStream
 * and buildOutMessage writes them. Both use a 1-byte result for CMPP_VERSION_2 and a 4-byte one
 * otherwise, so the version must be set, for example through the int constructor, before either
 * runs.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.DataOutputStream;
import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.util.CMPP30CodeHelper;

/**
 * CmppSubmitResp类用于cmpp协议存储Submit消息的回馈消息。
 * 
 */
public class CmppSubmitResp extends FromIsmgMsg {
	public CmppSubmitResp() {

	}

	public CmppSubmitResp(int version) {
		this.setVersion(version);
	}

	private String respTime;

	public String getRespTime() {
		return respTime;
	}

	public void setRespTime(String respTime) {
		this.respTime = respTime;
	}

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

	public String getErrmessage() {
		// The text comes from result through CMPP30CodeHelper rather than from the errmessage
		// field, and result 0 yields an empty string; setErrmessage affects only toString.
		if (result == 0)
			return "";
		return CMPP30CodeHelper.getSubmitDescription(result);
	}

	public void setErrmessage(String errmessage) {
		this.errmessage = errmessage;
	}

	/**
	 * 短信息流水号,由CMPP/SGIP/SMGP协议分配,唯一标识该条短信
	 */
	private long msgId;
	private int result;
	private String errmessage;

	/**
	 * 初始化cmppsubmit的接收流byte[]
	 */
	@Override
	public void packBytes(InCmppStream inMessage) throws Exception {
		this.setSequenceNumber(inMessage.readInt());
		this.msgId = inMessage.readLong();
		// Result width depends on version: 1 byte for 0x20, 4 bytes otherwise. The version must be
		// set before parsing.
		if (this.getVersion() == CMPP.CMPP_VERSION_2) {
			this.result = inMessage.readByte();
		} else {
			this.result = inMessage.readInt();
		}
	}

	@Override
	public void buildOutMessage(DataOutputStream dataOut) throws IOException {
		if (this.getVersion() == CMPP.CMPP_VERSION_2) {
			// The total length counts itself: 4 length + 4 command + 4 sequence + 8 msgId + 1
			// result = 21, or 24 with the 4-byte result.
			dataOut.writeInt(21);
		} else {
			dataOut.writeInt(24);
		}
		dataOut.writeInt(CMPP.CMPP_SUBMIT_RESP);
		dataOut.writeInt((int) this.getSequenceNumber());
		dataOut.writeLong(this.msgId);
		if (this.getVersion() == CMPP.CMPP_VERSION_2) {
			dataOut.writeByte(this.result);
		} else {
			dataOut.writeInt(this.result);
		}
	}

	@Override
	public String toString() {
		return "sequnceNumber=" + this.getSequenceNumber() + ",version=" + this.getVersion() + ",msgId=" + this.msgId
				+ ",result=" + this.result + ",errmessage=" + this.errmessage + ",respTime=" + this.respTime;
	}
}
