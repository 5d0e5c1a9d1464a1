/*
 * Holds one CMPP deliver message and converts it between the wire form and Java fields; it is
 * either an incoming text (registeredDeliver 0) or a status report (any other value). packBytes
 * reads a body from an InCmppStream starting at the sequence number. It splits any long-message
 * user data header into pkNo, pkTotal and pkNumber, and decodes text by msgFmt. A status report
 * stays as raw bytes in messageContent until decodeReport is called. buildOutMessage goes the
 * other way: it re-encodes messageContentForDB or packs the report fields, then writes the whole
 * packet. Widths switch on getVersion(): 0x20 uses 21-byte terminal ids and an 8-byte reserved
 * field, and every other version uses 32 and 20 bytes.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;
import net.bravevel.dajiangnan.cmppclient.util.PhoneUtil;

public class CmppDeliver extends FromIsmgMsg implements Serializable{

	private static final long serialVersionUID = 1L;

	private String receTime; // 收到信息时间

	private byte tp_pid;

	/**
	 * Nonzero makes packBytes parse a user data header in front of the content before reading the
	 * text.
	 */
	private byte tp_udhi;

	// 长短信拆分序号
	private byte pkNumber = 1;

	/**
	 * pkNumber and pkTotal start at 1, so a message without a header reads as part 1 of 1.
	 */
	private byte pkTotal = 1;

	// 合并短信相关信息
	private String pkNo;

	private long msgId;

	private String destId;

	private String serviceId;

	private byte msgFmt;

	// 0：真实号码
	private byte srcTerminalType;

	/**
	 * Set from the wire only when srcTerminalType is 0; decodeReport overwrites it with the value
	 * of destId.
	 */
	private String srcTerminalId;

	private byte registeredDeliver; // 0：非状态报告 1：状态报告

	/**
	 * After packBytes this excludes any user data header bytes; buildOutMessage resets it to
	 * messageContent.length.
	 */
	private int messageLength;

	private String strLinkID;

	/**
	 * Raw body bytes: encoded text for a normal deliver, or the packed status report layout for a
	 * report.
	 */
	private byte[] messageContent;

	/**
	 * Decoded text, filled by packBytes only for non-report messages and read back by
	 * buildOutMessage to regenerate messageContent.
	 */
	private String messageContentForDB;

	/**
	 * submitMsgId, stateCode, submitTime, doneTime and SMSCSequence are the status report fields,
	 * filled by decodeReport or set before buildOutMessage packs a report.
	 */
	private long submitMsgId;

	private String stateCode = null;

	private String submitTime;

	private String doneTime;

	private int SMSCSequence; // 短信中心消息序列号

	public CmppDeliver(int version) {
		setVersion(version);
	}

	public CmppDeliver(int gatewayid, int version) {
		setVersion(version);
	}

	public String getReceTime() {
		return receTime;
	}

	public void setReceTime(String receTime) {
		this.receTime = receTime;
	}


	public void setRegisteredDeliver(byte registeredDeliver) {
		this.registeredDeliver = registeredDeliver;
	}

	public byte getRegisteredDeliver() {
		return registeredDeliver;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getMessageContentForDB() {
		return messageContentForDB;
	}

	public void setMessageContentForDB(String messageContentForDB) {
		this.messageContentForDB = messageContentForDB;
	}

	public String getSrcTerminalId() {
		return srcTerminalId;
	}

	public void setSrcTerminalId(String srcTerminalId) {
		this.srcTerminalId = srcTerminalId;
	}

	public byte getSrcTerminalType() {
		return srcTerminalType;
	}

	public void setSrcTerminalType(byte srcTerminalType) {
		this.srcTerminalType = srcTerminalType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public byte getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(byte msgFmt) {
		this.msgFmt = msgFmt;
	}

	public String getStrLinkID() {
		return strLinkID;
	}

	public void setStrLinkID(String strLinkID) {
		this.strLinkID = strLinkID;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public byte getTp_pid() {
		return tp_pid;
	}

	public void setTp_pid(byte tp_pid) {
		this.tp_pid = tp_pid;
	}

	public byte getTp_udhi() {
		return tp_udhi;
	}

	public void setTp_udhi(byte tp_udhi) {
		this.tp_udhi = tp_udhi;
	}

	public int getSMSCSequence() {
		return SMSCSequence;
	}

	public void setSMSCSequence(int sMSCSequence) {
		SMSCSequence = sMSCSequence;
	}

	/**
	 * Returns the hex text of the raw bytes, not the decoded message; getMessageContentForDB holds
	 * the decoded text.
	 */
	public String getMessageContent() {
		return BytesUtil.bytes2hex(messageContent);
	}

	public byte[] getMessageContentByte() {
		return messageContent;
	}

	public void setMessageContent(byte[] messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public byte getPkNumber() {
		return pkNumber;
	}

	public void setPkNumber(byte pkNumber) {
		this.pkNumber = pkNumber;
	}

	public byte getPkTotal() {
		return pkTotal;
	}

	public void setPkTotal(byte pkTotal) {
		this.pkTotal = pkTotal;
	}

	public String getPkNo() {
		return pkNo;
	}

	public void setPkNo(String pkNo) {
		this.pkNo = pkNo;
	}

	@Override
	public void buildOutMessage(DataOutputStream dataOut) throws IOException {

		// For a report, every report field must be set first, since each one is copied into
		// messageContent.
		if (registeredDeliver == 0) {
			// 上行短信
			if (msgFmt == 15) {
				// msgFmt 15 uses GBK and 8 UCS-2, as packBytes decodes them. Every other format uses
				// the platform default charset.
				messageContent = messageContentForDB.getBytes("GBK");
			} else if (msgFmt == 8) {
				messageContent = messageContentForDB.getBytes("UnicodeBigUnmarked");
			} else {
				messageContent = messageContentForDB.getBytes();
			}

		} else {
			// 状态报告
			int l = 0;
			// 处理发送的信息
			// 信息标识8+stat 7+submit_time 10+done_time10+destTerminal_id
			// 21/32+SMSC_sequence 4
			l += 8;// 8 bytes

			l += 7; // 7bytes

			l += 10;// 10 bytes

			l += 10;// 10 bytes

			// The report is 8+7+10+10+21+4 = 60 bytes for version 0x20, or 71 bytes with the
			// 32-byte terminal id.
			if(getVersion()==0x20)
				l += 21;
			else
				l += 32;// 32 bytes

			l += 4;

			// 组装发送消息
			messageContent = new byte[l];
			// Fields go at running offsets 0, 8, 15, 25 and 35, then the terminal id, then the
			// 4-byte SMSC sequence; decodeReport reads the same offsets.
			int index = 0;

			System.arraycopy(BytesUtil.longToBytes8(submitMsgId), 0,
					messageContent, index, 8);
			index += 8;

			System.arraycopy(BytesUtil.string2bytes(7, stateCode), 0,
					messageContent, index, 7);
			index += 7;

			System.arraycopy(BytesUtil.string2bytes(10, submitTime), 0,
					messageContent, index, 10);
			index += 10;

			System.arraycopy(BytesUtil.string2bytes(10, doneTime), 0,
					messageContent, index, 10);
			index += 10;

			if(getVersion()==0x20)
			{
				// The report's terminal slot is filled from srcTerminalId.
				System.arraycopy(BytesUtil.string2bytes(21, srcTerminalId), 0,
						messageContent, index, 21);
				index += 21;
			}
			else
			{
				System.arraycopy(BytesUtil.string2bytes(32, srcTerminalId), 0,
						messageContent, index, 32);
				index += 32;
			}

			System.arraycopy(BytesUtil.intToBytes4(SMSCSequence), 0,
					messageContent, index, 4);
			index += 4;// 4 bytes

		}
		messageLength = messageContent.length;

		// 77 is the 12-byte header plus 8+21+10+1+1+1+21+1+1 fixed body bytes for 0x20. 89 covers
		// the 32-byte id and the extra type byte. The trailing 8 or 20 is the reserved or LinkID
		// field, so a 0x20 report totals 77+60+8 = 145.
		if(getVersion()==0x20)
			dataOut.writeInt(77 + messageLength + 8);
		else
			dataOut.writeInt(89 + messageLength + 20);

		dataOut.writeInt(CMPP.CMPP_DELIVER);
		dataOut.writeInt((int) getSequenceNumber());
		dataOut.writeLong(msgId);
		dataOut.write(BytesUtil.string2bytes(21, destId));

		dataOut.write(BytesUtil.string2bytes(10, serviceId));
		dataOut.writeByte(tp_pid);
		dataOut.writeByte(tp_udhi);
		dataOut.writeByte(msgFmt);

		if(getVersion()==0x20)
			dataOut.write(BytesUtil.string2bytes(21, srcTerminalId));
		else
		{
			dataOut.write(BytesUtil.string2bytes(32, srcTerminalId));
			dataOut.writeByte(srcTerminalType);
		}
		
		dataOut.writeByte(registeredDeliver);
		// Only the low 8 bits of messageLength are written, so this one-byte field carries lengths
		// 0 to 255.
		dataOut.writeByte(messageLength);

		dataOut.write(messageContent);
		
		// The width, 8 for 0x20 and 20 otherwise, matches what packBytes reads at the end of the
		// body.
		if(getVersion()==0x20)
			BytesUtil.writeByLength(dataOut, strLinkID.getBytes(), 8);
		else
			BytesUtil.writeByLength(dataOut, strLinkID.getBytes(), 20);

	}

	@Override
	public void packBytes(InCmppStream inMessage) throws Exception {

		// Reading starts at the sequence number, so the caller must already have consumed the
		// packet's total length and command id.
		setSequenceNumber(inMessage.readInt());
		msgId = inMessage.readLong();
		destId = new String(BytesUtil.bytes2chars(inMessage.readBytes(21)));
		serviceId = new String(BytesUtil.bytes2chars(inMessage.readBytes(10)));

		tp_pid = inMessage.readByte();
		tp_udhi = inMessage.readByte();
		msgFmt = inMessage.readByte();

		byte[] tempTerminalId = null;
		
		if(getVersion()==0x20)
		{
			tempTerminalId = inMessage.readBytes(21);
		}
		else
		{
			tempTerminalId = inMessage.readBytes(32);

			srcTerminalType = inMessage.readByte();
		}
		
		// For a nonzero type the terminal bytes are dropped and srcTerminalId keeps its prior
		// value, which still goes to formatPhoneNummber. Under 0x20 no type byte is read, so the
		// type stays at its current value, 0 on a new object.
		if (srcTerminalType == 0) // 真实号码
		{
			srcTerminalId = new String(BytesUtil.bytes2chars(tempTerminalId));
		}

		// 格式化电话号码
		srcTerminalId = PhoneUtil.formatPhoneNummber(srcTerminalId);

		registeredDeliver = inMessage.readByte();

		// Java bytes are signed: a length byte of 0x8C reads as -116 and becomes 256-116 = 140.
		messageLength = inMessage.readByte();
		if (messageLength < 0)
			messageLength = 256 + messageLength; // 短信超出127字节需要转成无符号数字

		// 处理长短信的头：
		if (tp_udhi != 0) {
			// b1 is the header length byte: 0x05 selects a 6-byte header with a one-byte
			// reference, and any other value is handled as a 7-byte header with a two-byte
			// reference. The next two bytes are skipped unchecked.
			byte b1 = inMessage.readByte();
			inMessage.readByte();
			inMessage.readByte();

			if (b1 == 0x05) // 6个字节
			{
				// String.valueOf on a signed byte shows references above 127 as negative; 0xC8
				// gives "-56".
				pkNo = String.valueOf(inMessage.readByte());
				pkTotal = inMessage.readByte(); // 总数
				pkNumber = inMessage.readByte(); // 当前序号

				messageLength -= 6; // 消息体变短,重新计算消息体

			} else {
				// The two reference bytes are joined with a dash; 0x01 and 0x02 give "1-2".
				pkNo = String.valueOf(inMessage.readByte());
				pkNo += "-";
				pkNo += String.valueOf(inMessage.readByte());
				pkTotal = inMessage.readByte(); // 总序号
				pkNumber = inMessage.readByte(); // 序号

				messageLength -= 7; // 消息体变短
			}

		}

		// messageLength now excludes the header bytes, so exactly the text is read and the stream
		// stays aligned for the trailing field.
		messageContent = inMessage.readBytes(messageLength);

		// Status reports skip decoding, and their bytes remain in messageContent for decodeReport.
		if (registeredDeliver == 0) {
			// 上行短信
			// 根据msgFmt 进行编码转换

			switch (msgFmt) {
			case 0:// ASCII编码

				// Format 0 and the default case decode with the platform default charset, not a
				// fixed ASCII charset.
				messageContentForDB = new String(messageContent);
				break;
			case 8:// UNICODE编码
				// Content starting with 05 00 03 loses its first 6 bytes here even when tp_udhi
				// was 0.
				messageContent = filtLongMOHead(messageContent);
				messageContentForDB = new String(messageContent,
						"UnicodeBigUnmarked");
				break;

			case 15:// GBK编码

				messageContentForDB = new String(messageContent, "GBK");

				break;
			default:// ASCII编码
				messageContentForDB = new String(messageContent);

				break;
			}

		}

		// 处理Reserved或LinkID
		if (getVersion() == 0x20) {
			// This field is read in every case, so the whole body is consumed.
			buildLinkIDStr(inMessage.readBytes(8));
		} else {
			buildLinkIDStr(inMessage.readBytes(20));
		}

		// receTime is the local time at parsing, not a value taken from the packet.
		receTime = DateUtil.getCurDateTime();
	}

	private void buildLinkIDStr(byte[] linkID) {
		// When trimRightZero returns null, strLinkID keeps its previous value.
		byte[] temp = BytesUtil.trimRightZero(linkID);

		if (temp != null) {
			strLinkID = new String(temp);
		}

	}

	/* 状态报告字段 */

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public long getSubmitMsgId() {
		return submitMsgId;
	}

	public void setSubmitMsgId(long submitMsgId) {
		this.submitMsgId = submitMsgId;
	}

	public String getDoneTime() {
		return doneTime;
	}

	public void setDoneTime(String doneTime) {
		this.doneTime = doneTime;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	// 解析状态报告的内容，（这里的messageContent还是byte数据）；
	public void decodeReport() {
		// 对收到的信息内容进行解析
		srcTerminalId = destId;

		// The line above moves the deliver's destId into srcTerminalId before destId is replaced
		// by the terminal id inside the report. messageContent must hold at least 60 bytes for
		// 0x20 or 71 otherwise, or System.arraycopy throws IndexOutOfBoundsException.
		int lenForDecode = 0;
		// 首先解析8个字节的msgID=submitmsgid
		byte[] submitmsgid_bytes = new byte[8];
		System.arraycopy(messageContent, 0, submitmsgid_bytes, 0, 8);
		// BigInteger reads the 8 bytes as big-endian two's complement, so longValue returns
		// exactly the 64-bit Msg_Id.
		submitMsgId = new BigInteger(submitmsgid_bytes).longValue();
		lenForDecode += 8;

		// 然后解析stat,7个字节,再转成普通字符
		byte[] state_bytes = new byte[7];
		System.arraycopy(messageContent, lenForDecode, state_bytes, 0, 7);
		stateCode = new String(BytesUtil.bytes2chars(state_bytes));
		lenForDecode += 7;

		// 接着解析提交时间submit_time,10个字节,也需要转换
		byte[] submittime_bytes = new byte[10];
		System.arraycopy(messageContent, lenForDecode, submittime_bytes, 0, 10);
		submitTime = new String(BytesUtil.bytes2chars(submittime_bytes));
		lenForDecode += 10;

		// 接着解析完成时间done_time,10个字节
		byte[] donetime_bytes = new byte[10];
		System.arraycopy(messageContent, lenForDecode, donetime_bytes, 0, 10);
		doneTime = new String(BytesUtil.bytes2chars(donetime_bytes));
		lenForDecode += 10;

		// 接着解析目标号码dest id,21/32bytes
		byte[] terminalid_bytes = null;
		
		if(getVersion()==0x20)
		{
			terminalid_bytes = new byte[21];
		}
		else
		{
			terminalid_bytes = new byte[32];
		}

		// The offset here is 35; the terminal id ends at 56 for 0x20 or 67 otherwise, where the
		// 4-byte SMSC sequence begins.
		System.arraycopy(messageContent, lenForDecode, terminalid_bytes, 0, terminalid_bytes.length);
		
		// 转码
		destId = new String(BytesUtil.bytes2chars(terminalid_bytes));
		// 格式化电话号码
		destId = PhoneUtil.formatPhoneNummber(destId);
		
		lenForDecode += terminalid_bytes.length;

		// 最后是短信中心序列号
		byte[] SMSCSequence_bytes = new byte[4];
		System.arraycopy(messageContent, lenForDecode, SMSCSequence_bytes, 0, 4);
		SMSCSequence = BytesUtil.bytes4ToInt(SMSCSequence_bytes);

	}

	// 长短信头
	private static final byte[] LONG_MO_HEAD = { 0x05, 0x00, 0x03 };

	/**
	 * The 3 matched bytes plus 3 further header bytes make 6 in all.
	 */
	private final static int LEN_LONG_MO_HEAD = LONG_MO_HEAD.length + 3;

	/**
	 * 判断是否多个短信合成的一个短信发送，需要去掉头部
	 */
	private boolean isLongMOHead(byte[] msg) {
		// Length must exceed 6, so a message holding only the header is returned unchanged by
		// filtLongMOHead.
		return msg != null && msg.length > LEN_LONG_MO_HEAD
				&& msg[0] == LONG_MO_HEAD[0] && msg[1] == LONG_MO_HEAD[1]
				&& msg[2] == LONG_MO_HEAD[2];
	}

	/**
	 * 去掉短信的头6个字节
	 */
	private byte[] filtLongMOHead(byte[] msg) {
		if (isLongMOHead(msg)) {
			// Returns a new array without the first 6 bytes; when no header matches, the same
			// array comes back.
			byte[] tmp = new byte[msg.length - LEN_LONG_MO_HEAD];
			System.arraycopy(msg, LEN_LONG_MO_HEAD, tmp, 0, tmp.length);
			return tmp;
		} else {
			return msg;
		}
	}

	@Override
	public String toString() {
		return "sequnceNumber=" + getSequenceNumber() + ",version="
				+ getVersion() + ",receTime=" + receTime + ",srcTerminalId="
				+ srcTerminalId + ",destId=" + destId
				+ ",messageContentForDB=" + messageContentForDB
				+ ",messageLength=" + messageLength + ",msgId=" + msgId
				+ ",registeredDeliver=" + registeredDeliver + ",serviceId="
				+ serviceId + ",msgFmt=" + msgFmt + ",pkNumber=" + pkNumber
				+ ",pkTotal=" + pkTotal + ",pkNo=" + pkNo + ",tp_pid=" + tp_pid
				+ ",tp_udhi=" + tp_udhi + ",srcTerminalType="
				+ srcTerminalType + ",strLinkID=" + strLinkID
				+ ",SMSCSequence=" + SMSCSequence + ",submitMsgId="
				+ submitMsgId + ",stateCode=" + stateCode + ",submitTime="
				+ submitTime + ",doneTime=" + doneTime;

	}

}
