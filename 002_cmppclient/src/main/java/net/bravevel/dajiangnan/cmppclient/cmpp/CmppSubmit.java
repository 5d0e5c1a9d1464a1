/*
 * Models one outgoing CMPP submit (a short message sent toward the gateway) together with the
 * bookkeeping a sender keeps around it: receive and send times, a resend count, a timeout clock,
 * caller params and the CmppSubmitResp that answers it. The constructor fills routing and fee
 * fields, partly from Constants, and picks the long-message flags, while the caller sets the
 * content and segment numbers. buildOutMessage writes the fields into an OutCmppBytes in the fixed
 * submit order and switches field widths on getVersion(), so the version and all fields must be
 * set before it runs. setTimeForTimeOut and isTimeout bracket the wait for the response.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.Serializable;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;
import net.bravevel.dajiangnan.cmppclient.constant.Constants;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;

/**
 * 发送短信的类
 *
 */
public class CmppSubmit extends ToIsmgMsg implements Serializable, Cloneable {
	private static final long serialVersionUID = -5425848947230088808L;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Id of the upstream received record this submit answers; within this class it is read only by
	 * toString.
	 */
	private int receiveId;// 接收数据的id

	public void setReceiveId(int receiveId) {
		this.receiveId = receiveId;
	}

	private CmppSubmitResp resp = null;
	/**
	 * 接收到本消息的时间
	 */
	private String receiveTime;
	/**
	 * 发送本消息的时间
	 */
	private String sendTime;
	/**
	 * Wall-clock milliseconds stamped by setTimeForTimeOut; it stays 0 until then, which makes
	 * isTimeout true for any non-negative limit.
	 */
	private long time_for_timeout;

	public void setTimeForTimeOut() {
		this.time_for_timeout = System.currentTimeMillis();
	}

	/**
	 * 判断是否超时，网关返回resp超时
	 */
	public boolean isTimeout(int submit_timeout) {
		// submit_timeout is in seconds: with 30, the submit counts as timed out once more than
		// 30000 ms have passed since setTimeForTimeOut.
		return (System.currentTimeMillis() - time_for_timeout) > submit_timeout * 1000;
	}

	/**
	 * Resend counter kept by callers through the setter; nothing in this class increments it.
	 */
	private int resendTimes = 0;

	public int getResendTimes() {
		return resendTimes;
	}

	public void setResendTimes(int resendTimes) {
		this.resendTimes = resendTimes;
	}

	/**
	 * 调用者自定义
	 */
	private Object params;

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public CmppSubmitResp getResp() {
		return resp;
	}

	public void setResp(CmppSubmitResp resp) {
		this.resp = resp;
	}

	private String msgForDB;

	public String getMsgForDB() {
		return msgForDB;
	}

	public void setMsgForDB(String msgForDB) {
		this.msgForDB = msgForDB;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * C 17 * C 有效期 * C 格式为yymmddHHMMSSmmtnnp：*
	 * 时间最小为1分钟，最大为headers中指定的时间，用于控制短消息的失效时间。*
	 * yy：年最后两位的ASCII串，范围为00－99；* mm：月份的二位数字ASCII表示，范围为01－12；* dd：日的二位数字ASCII表示，范围为01－31；*
	 * HH：小时的二位数字ASCII表示，范围为00－23；* MM：分钟的二位数字ASCII表示，范围为00－59；* SS：秒钟的二位数字ASCII表示，范围为00－59；*
	 * mm：十分之一秒的百位数字ASCII表示，范围为00－99；* t：三个字，范围“+”或“－”，表示相对时间或绝对时间。第一个字符为“+”表示相对时间（默认值）；* 第一个字符为“－”
	 * 则表示绝对时间；* nn：表示相加或相减的时间分量数值的2位ASCII数值型串。范围为00－99；* p：表示相加或相减的时间单位，取值为：* Y（年）；*
	 * M（月）；* D（日）；* H（小时）；* M（分钟）；* S（秒）。默认值为D; * 相对时间格式如下：* -- 相对时间相加后有效期终止时刻小于系统当前时刻表示有效期时间为0。 *
	 * 例如，1 999 002 120 002+02D表示从短消息到达SMG开始的48小时内为短消息的有效时间。如果SMS接入端到达系统时间为2000年11月2日12点，则认为该短消息的有效期截止时间
	 * 为2000年11月4日12点。 * 绝对时间格式如下：no“－” * -- time_stamp＋nnp绝对时间相加后的有效期终止时刻小于系统当前时刻表示有效期时间为0
	 * 例如, 1 000 022 120 003－05D表示终止时间为2000年3月5日12点，如果该短消息到达SMG系统时的时刻已经晚于2000年3月5日的12点，则认为该短消息的有效期为0
	 * 。
	 */
	private String vilidtime;

	public String getVilidtime() {
		return vilidtime;
	}

	public void setVilidtime(String vilidtime) {
		this.vilidtime = vilidtime;
	}

	/**
	 * C 17 * C 定时发送时间 * C 格式为yymmddHHMMSSmmtnnp：*
	 * yy：年的最后两位的ASCII串，范围为00－99；* mm：月的二位数字ASCII串，范围为01－12；* dd：日的二位数字ASCII串，范围为01－31；*
	 * HH：小时的二位数字ASCII串，范围为00－23；* MM：分钟的二位数字ASCII串，范围为00－59；* SS：秒的二位数字ASCII串，范围为00－59；*
	 * mm：十分之一秒的二位数字ASCII串，范围为00－99；* t：三个字，范围“+”或“－”，表示相对时间或绝对时间。 * 第一个字符为“+”表示相对时间（缺省值）；* 第一个字符为“－”则表示绝对时间；*
	 * nn：表示加或减的时间分量的数值的二位数字ASCII串。表示相对时间或绝对时间均是从当前时间开始加/减此值后的时间。* 取值范围为00－99；* p：表示时间单位。有效值为：* Y（年）；*
	 * M（月）；* D（日）；* H（小时）；* M（分钟）；* S（秒）。* 相对时间格式如下：-- 如果给定的相对时间超过21天，SP可拒收该短信息。 * 例如，01 999 002 122 302H表示立即发送。*
	 * 绝对时间格式如下：j 使用24小时制。 * 例如，97 008 013 150 003P表示1997年8月13日15点3分发送。
	 */
	private String attime;

	public String getAttime() {
		return attime;
	}

	public void setAttime(String attime) {
		this.attime = attime;
	}

	/**
	 * C 路由用户分类
	 */
	private byte user_tl;

	public byte getUser_tl() {
		return user_tl;
	}

	public void setUser_tl(byte user_tl) {
		this.user_tl = user_tl;
	}

	/**
	 * C 6 * C 级别 取值范围为从0-9，其中0为优先级最低，9为优先级最高。若路由SP_ID
	 * 调用级别权，以路由SP_ID为标准；若调用SP_ID，以调用SP_ID为标准。* 取值为0: RC_ML0；* 取值为1: RC_ML1* 取值为2: RC_ML2 * 取值为3:
	 * RC_ML3* 取值为4: RC_ML4* 取值为5: RC_ML5* 取值为6: RC_ML6* 取值为7: RC_ML7* 取值为8: RC_ML8* 取值为9:
	 * RC_ML9
	 */
	private byte msgLevel;

	public byte getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(byte msgLevel) {
		this.msgLevel = msgLevel;
	}

	/**
	 * Returns text, not the raw bytes: the BytesUtil hex form of msgContent followed by msgForDB
	 * in parentheses, where a null msgForDB prints as "null".
	 */
	public String getMsgContent() {
		return BytesUtil.bytes2hex(msgContent)+"("+msgForDB+")";
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgSrc() {
		return msgSrc;
	}

	public void setMsgSrc(String msgSrc) {
		this.msgSrc = msgSrc;
	}

	public int getPkNumber() {
		return pkNumber;
	}

	public void setPkNumber(int pkNumber) {
		this.pkNumber = pkNumber;
	}

	public int getPkTotle() {
		return pkTotle;
	}

	public void setPkTotle(int pkTotle) {
		this.pkTotle = pkTotle;
	}

	public void setDestTerminalId(String destTerminalId) {
		this.destTerminalId = destTerminalId;
	}

	public String getDestTerminalId() {
		return destTerminalId;
	}

	public void setDestTerminalType(byte destTerminalType) {
		this.destTerminalType = destTerminalType;
	}

	public byte getDestTerminalType() {
		return destTerminalType;
	}

	public void setFeeTerminalId(String feeTerminalId) {
		this.feeTerminalId = feeTerminalId;
	}

	public String getFeeTerminalId() {
		return feeTerminalId;
	}

	public void setFeeTerminalType(byte feeTerminalType) {
		this.feeTerminalType = feeTerminalType;
	}

	public byte getFeeTerminalType() {
		return feeTerminalType;
	}

	public void setFeeUserType(byte feeUserType) {
		this.feeUserType = feeUserType;
	}

	public byte getFeeUserType() {
		return feeUserType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public void setRegisteredDelivery(byte registeredDelivery) {
		this.registeredDelivery = registeredDelivery;
	}

	public byte getRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setMsgFmt(byte msgFmt) {
		this.msgFmt = msgFmt;
	}

	public byte getMsgFmt() {
		return msgFmt;
	}

	public void settPPID(byte tPPID) {
		this.tPPID = tPPID;
	}

	public byte gettPPID() {
		return tPPID;
	}

	public void settPUDHI(byte tPUDHI) {
		this.tPUDHI = tPUDHI;
	}

	public byte gettPUDHI() {
		return tPUDHI;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getSrcId() {
		return srcId;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public String getWappushUrl() {
		return wappushUrl;
	}

	public void setWappushUrl(String wappushUrl) {
		this.wappushUrl = wappushUrl;
	}

	// 短信内容
	private byte[] msgContent;
	private String destTerminalId;
	private byte destTerminalType;

	// 计费用户类型字段
	private byte feeUserType = 0;
	// 被计费用户的号码
	private String feeTerminalId;
	// 被计费用户的号码类型
	private byte feeTerminalType = 0;
	// 计费类型
	private String feeType; // 02 按条计费 03 包月
	private String feeCode;

	// 是否要求返回状态报告，值为9时按1发送
	private byte registeredDelivery;
	private byte msgFmt;
	private byte tPPID;
	private byte tPUDHI;

	/**
	 * 业务代码，10字节
	 */
	private String serviceId;
	// 源号码
	private String srcId;

	/**
	 * 点播业务使用的LinkID，非点播类业务的MT流程不使用该字段。
	 */
	private String linkID;

	private String wappushUrl;

	public CmppSubmit() {

	}

	/**
	 * 点对多时使用
	 * 
	 * @param srcId             通道号
	 * @param serviceId         业务代码
	 * @param msgSrc
	 * @param feeTerminalId     计费号码，一般与目的号码相同
	 * @param destTerminalId    支持多人同时发，号码中间以逗号分开
	 * @param registered_delivery
	 * @param isLongSms         是否长短信，不管消息长短，都会按长短信去提交
	 * @param msgLevel          消息等级，一般为0
	 * @param params            调用者自定义的，一般是用于传递上游消息的id
	 * @param receiveId         接收到上游的消息data_receive的id
	 */
	public CmppSubmit(String srcId, String serviceId, String msgSrc, String feeTerminalId, String destTerminalId,
					  byte registered_delivery, boolean isLongSms, byte msgLevel, Object params, int receiveId) {
		// Only the arguments and Constants are applied; pkTotle, pkNumber and msgContent are left
		// to the caller and must be set before buildOutMessage, which reads msgContent.length.
		this.receiveId = receiveId;
		this.params = params;
		this.registeredDelivery = registered_delivery;
		this.srcId = srcId;
		this.serviceId = serviceId;
		this.msgSrc = msgSrc;
		this.destTerminalId = destTerminalId;
		this.msgLevel = msgLevel;
		this.feeTerminalId = feeTerminalId;
		// Terminal types, fee fields, wappushUrl and linkID come from the global Constants, so
		// every submit built by this constructor shares them.
		this.feeTerminalType = (byte) Constants.feeTerminalType;
		this.destTerminalType = (byte) Constants.destTerminalType;
		this.feeCode = Constants.feeCode;
		this.feeType = Constants.feeType;
		this.feeUserType = (byte) Constants.feeUserType;
		this.wappushUrl = Constants.wappushUrl;
		this.linkID = Constants.linkID;
		// With isLongSms, the long-message tPPID and tPUDHI constants and msgFmt 8 are used
		// whatever the content length; otherwise msgFmt is 15 and tPPID and tPUDHI keep their
		// default of 0.
		if (isLongSms) {
			this.tPPID = CMPP.TP_PID_FOR_LONGSMS;
			this.tPUDHI = CMPP.TP_UDHI_FOR_LONGSMS;
			this.msgFmt = 8;
		} else {
			this.msgFmt = 15;
		}
	}

	/**
	 * CMPP协议，提交短信的包
	 */
	@Override
	public void buildOutMessage() {
		// Each write below follows the fixed submit field order, so adding, dropping or reordering
		// one shifts every later field for the receiver. Any exception, including a
		// NullPointerException from a null srcId, destTerminalId or msgContent, is printed and
		// rethrown as an IllegalArgumentException with the cause attached.
		try {
			this.outMessage = new OutCmppBytes(CMPP.CMPP_SUBMIT);
			// The sequence number is narrowed to int, and the msg id slot gets a fixed default;
			// the id the gateway assigns comes back in CmppSubmitResp.msgId.
			this.outMessage.writeInt((int) this.getSequenceNumber());
			this.outMessage.writeLong(CMPP.CMPP_SUBMIT_DEFAULT_MSG_ID);
			// Segment total and number are each cast to one byte, so only their low 8 bits reach
			// the packet.
			this.outMessage.writeByte((byte) this.pkTotle);
			this.outMessage.writeByte((byte) this.pkNumber);
			// Only the wire value is mapped; the field itself keeps 9, which toString still shows.
			this.outMessage.writeByte((byte) ((this.registeredDelivery == 9) ? 1 : this.registeredDelivery));
			this.outMessage.writeByte(this.msgLevel);
			this.outMessage.writeString(this.serviceId, CMPP.LEN_OF_SERVICE_ID);
			this.outMessage.writeByte(this.feeUserType);
			// Version 0x20 uses 21-byte number fields with no type byte. Other versions use 32-byte
			// fields, each followed by a type byte.
			if (this.getVersion() == CMPP.CMPP_VERSION_2) {
				// With feeUserType 0, the fee terminal field is sent as zeros of the version's
				// width and feeTerminalId is ignored; otherwise the bytes of feeTerminalId are
				// written into that width.
				if (this.feeUserType == 0) {
					this.outMessage.writeBytes(new byte[CMPP.LEN_OF_FEE_TERMINAL_ID_2], CMPP.LEN_OF_FEE_TERMINAL_ID_2);
				} else {
					this.outMessage.writeBytes(feeTerminalId.getBytes(), CMPP.LEN_OF_FEE_TERMINAL_ID_2);
				}
			} else {
				if (this.feeUserType == 0) {
					this.outMessage.writeBytes(new byte[CMPP.LEN_OF_FEE_TERMINAL_ID_3], CMPP.LEN_OF_FEE_TERMINAL_ID_3);
				} else {
					this.outMessage.writeBytes(feeTerminalId.getBytes(), CMPP.LEN_OF_FEE_TERMINAL_ID_3);
				}
				this.outMessage.writeByte(this.feeTerminalType);

			}
			this.outMessage.writeByte(this.tPPID);
			this.outMessage.writeByte(this.tPUDHI);
			this.outMessage.writeByte(this.msgFmt);
			this.outMessage.writeString(this.msgSrc, CMPP.LEN_OF_MSG_SRC);
			// Only the last segment carries the real fee: with pkTotle 3, segments 1 and 2 go out
			// with the free fee type and code and segment 3 with feeType and feeCode. A message
			// whose pkNumber and pkTotle are both still 0 also counts as last.
			if (this.pkNumber == this.pkTotle) {
				this.outMessage.writeString(this.feeType, CMPP.LEN_OF_FEE_TYPE);
				this.outMessage.writeString(this.feeCode, CMPP.LEN_OF_FEE_CODE);
			} else {
				this.outMessage.writeString(CMPP.CMPP_FEETYPE_FREE, CMPP.LEN_OF_FEE_TYPE);
				this.outMessage.writeString(CMPP.CMPP_FEECODE_FREE, CMPP.LEN_OF_FEE_CODE);
			}
			// 有效期：当前时间之后的相对时间
			String valitime = DateUtil.getCurDateTime_yyMMddHHmmss(CMPP.DEFAULT_CMPP_VALITIME) + CMPP.CMPP_SUBMIT_UTC_VALID_TIME;
			this.outMessage.writeBytes(valitime.getBytes(), CMPP.LEN_OF_VALID_TIME);
			this.outMessage.writeBytes(CMPP.CMPP_SUBMIT_DEFAULT_AT_TIME, CMPP.LEN_OF_AT_TIME);
			this.outMessage.writeBytes(this.srcId.getBytes(), CMPP.LEN_OF_SRC_ID);
			// Destinations are comma-separated: "a,b" gives a count of 2 and two padded entries.
			// An empty string still splits into one empty entry, and String.split drops trailing
			// empty entries, so "a," counts as 1.
			int dest_count = this.destTerminalId.split(",").length;
			this.outMessage.writeByte((byte) dest_count);

			if (this.getVersion() == CMPP.CMPP_VERSION_2) {
				for (int i = 0; i < dest_count; i++) {
					this.outMessage.writeString(this.destTerminalId.split(",")[i], CMPP.LEN_OF_DEST_TERMINAL_ID_2);
				}
			} else {
				for (int i = 0; i < dest_count; i++) {
					this.outMessage.writeString(this.destTerminalId.split(",")[i], CMPP.LEN_OF_DEST_TERMINAL_ID_3);
				}
				// Only versions other than 0x20 append destTerminalType after the list, once for
				// all destinations.
				this.outMessage.writeByte(this.destTerminalType);
			}
			// The content length goes out as one byte ahead of the content, keeping only the low 8
			// bits of the array length.
			this.outMessage.writeByte((byte) this.msgContent.length);
			this.outMessage.write(this.msgContent);
			if (this.getVersion() == CMPP.CMPP_VERSION_2) {
				// Version 0x20 ends with 8 zero bytes where other versions carry the 20-byte LinkID.
				this.outMessage.writeLong(CMPP.CMPP_RESERVE);
			} else {
				// A null linkID is replaced in the field itself, so after a build getLinkID
				// returns "" rather than null.
				if (linkID == null)
					linkID = "";
				this.outMessage.writeString(linkID, CMPP.LEN_OF_LINK_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("can not build submit : " + e, e);
		}
	}

	@Override
	public String toString() {
		return "receiveId=" + receiveId + ",params=【" + this.params + "】," + "receiveTime=" + this.receiveTime
				+ ",sendTime=" + this.sendTime + ",sequenceNumber=" + this.getSequenceNumber() + ",resendTimes="
				+ this.getResendTimes() + ",version=" + this.getVersion() + ",destTerminalId=" + this.destTerminalId
				+ ",msgForDB=" + msgForDB + ",srcId=" + this.srcId + ",registeredDelivery=" + this.registeredDelivery
				+ ",serviceId=" + this.serviceId + ",msgSrc=" + this.msgSrc + ",pkNumber=" + this.pkNumber
				+ ",pkTotle=" + this.pkTotle + ",msgFmt=" + this.msgFmt + ",tPPID=" + this.tPPID + ",tPUDHI="
				+ this.tPUDHI + ",vilidtime=" + vilidtime + ",attime=" + attime + "," + "destTerminalType="
				+ this.destTerminalType + ",feeUserType=" + this.feeUserType + ",feeTerminalId=" + this.feeTerminalId
				+ ",feeTerminalType=" + this.feeTerminalType + ",feeType=" + this.feeType + ",feeCode=" + this.feeCode
				+ ",linkID=" + this.linkID + ",wappushUrl=" + this.wappushUrl + ",resp=【" + this.resp + "】";
	}
}
