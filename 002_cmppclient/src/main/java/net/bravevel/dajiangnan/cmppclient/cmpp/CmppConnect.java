/*
 * Builds and parses the CMPP login request. The three-argument constructor takes the next shared
 * sequence number. It hashes the source address, nine zero bytes, the shared secret and the
 * current MMddHHmmss time with MD5 into the 16-byte authenticator, and keeps that time as an int.
 * buildOutMessage then writes sequence id, Source_Addr, authenticator, version and timestamp. The
 * byte-array constructor reads the same fields back from a received body, choosing the 21-byte
 * EMPP Source_Addr layout when the body is 46 bytes long.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.OutCmppBytes;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;

/**
 * 连接请求包，对方应返回一个CmppConnectResp
 * @see ToIsmgMsg
 * 
 *
 */
public class CmppConnect extends ToIsmgMsg
{
	private String sourceAddr;
	private String sharesecret;
	private byte[] authSource;
	/**
	 * Timestamp as an int of the MMddHHmmss digits, so a leading zero is lost: "0315143005"
	 * becomes 315143005.
	 */
	private int timeStamp;
	
	public String getSourceAddr()
	{
		return sourceAddr;
	}
	
	public void setSourceAddr(String sourceAddr)
	{
		this.sourceAddr = sourceAddr;
	}
	public String getSharesecret()
	{
		return sharesecret;
	}
	public void setSharesecret(String sharesecret)
	{
		this.sharesecret = sharesecret;
	}
	public int getTimeStamp()
	{
		return timeStamp;
	}
	public void setTimeStamp(int timeStamp)
	{
		this.timeStamp = timeStamp;
	}
	
	public String getAuthSource()
	{
		return BytesUtil.bytes2hex(authSource);
	}
	
	public void setAuthSource(byte[] authSource)
	{
		this.authSource = authSource;
	}

	/**
	 * A standard body is 4 + 6 + 16 + 1 + 4 = 31 bytes with fields at offsets 0, 4, 10, 26 and 27,
	 * so any length other than 46 must be at least 31. A 46-byte body has the 21-byte address and
	 * goes to CmppConnectEmpp instead.
	 */
	public CmppConnect(byte[] bytes){
		if(bytes.length==46){//EMPP格式，Source_Addr为21字节
			CmppConnectEmpp(bytes) ;
			return;
		}
		byte[] seq_tmp = new byte[4];
		System.arraycopy(bytes, 0, seq_tmp, 0, seq_tmp.length);//Sequence Id
		setSequenceNumber(BytesUtil.bytes4ToInt(seq_tmp));
		
		byte[] sourceAddr_tmp = new byte[6];
		System.arraycopy(bytes, 4, sourceAddr_tmp, 0, sourceAddr_tmp.length);//Source_Addr
		// An unsupported charset is swallowed, leaving sourceAddr null.
		try
		{
			sourceAddr = BytesUtil.bytes2string(sourceAddr_tmp,"GBK");
		} catch (UnsupportedEncodingException e)
		{
		}
		
		authSource = new byte[16];
		System.arraycopy(bytes, 10, authSource, 0,authSource.length);//AuthenticatorSource
		
		//AuthenticatorSource=MD5(Source_Addr+9 字节的0 +shared secret+timestamp)
		//timestamp 格式为：MMDDHHMMSS，即月日时分秒，10 位。
		
		setVersion(bytes[26]); //1
		
		byte[] timeStamp_tmp = new byte[4];
		System.arraycopy(bytes, 27, timeStamp_tmp, 0, timeStamp_tmp.length);//Timestamp
		timeStamp = BytesUtil.bytes4ToInt(timeStamp_tmp);
		
	}
	
	/**
	 * Same fields as the standard body with Source_Addr widened to 21 bytes, so the later offsets
	 * shift by 15 to 25, 41 and 42.
	 */
	public void CmppConnectEmpp(byte[] bytes){
		byte[] seq_tmp = new byte[4];
		System.arraycopy(bytes, 0, seq_tmp, 0, seq_tmp.length);//Sequence Id
		setSequenceNumber(BytesUtil.bytes4ToInt(seq_tmp));
		
		byte[] sourceAddr_tmp = new byte[21];
		System.arraycopy(bytes, 4, sourceAddr_tmp, 0, sourceAddr_tmp.length);//Source_Addr
		try
		{
			sourceAddr = BytesUtil.bytes2string(sourceAddr_tmp,"GBK");
		} catch (UnsupportedEncodingException e)
		{
		}
		
		authSource = new byte[16];
		System.arraycopy(bytes, 25, authSource, 0,authSource.length);//AuthenticatorSource
		
		//AuthenticatorSource=MD5(Source_Addr+9 字节的0 +shared secret+timestamp)
		//timestamp 格式为：MMDDHHMMSS，即月日时分秒，10 位。
		
		setVersion(bytes[41]); //1
		
		byte[] timeStamp_tmp = new byte[4];
		System.arraycopy(bytes, 42, timeStamp_tmp, 0, timeStamp_tmp.length);//Timestamp
		timeStamp = BytesUtil.bytes4ToInt(timeStamp_tmp);
		
	}
	
	/**
	 * @param cropid -- Source_Addr 6 SP_Id，企业代码。
	 * @param secret -- 认证用的 shared secret
	 * @param versionForLogin - CMPP.CMPP_VERSION_2 或 CMPP.CMPP_VERSION_3 
	 */
	public CmppConnect(String cropid, String secret, byte versionForLogin)
	{
		setVersion(versionForLogin);
		sourceAddr = String.valueOf(cropid);
		sharesecret = secret;
		authSource = new byte[CMPP.LEN_OF_AUTHENTICATOR_SOURCE];
		
		// Post-increment on the shared static in CMPP, so each outgoing login built takes a
		// different number.
		setSequenceNumber(CMPP.CMPP_FIRST_SEQUENCE_ID++);
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// cropid, the secret and the time text are turned into bytes with the platform default
		// charset.
		md5.update(cropid.getBytes());
		md5.update(new byte[CMPP.LEN_OF_MIDDLE_AUTHENTICATOR_ZERO]);
		md5.update(sharesecret.getBytes());
		// Read once and used for both the digest and timeStamp, so the sent timestamp always
		// matches the one hashed.
		final String MMddHHmmss = DateUtil.getCurDateTime_MMddHHmmss();
		md5.update(MMddHHmmss.getBytes());
		final byte[] digesta = md5.digest();
		// MD5 yields 16 bytes, exactly filling authSource.
		System.arraycopy(digesta, 0, authSource, 0, digesta.length);
		
		timeStamp = Integer.parseInt(MMddHHmmss);
	}

	@Override
	public void buildOutMessage()
	{
		int source_addr_length = CMPP.LEN_OF_SOURCE_ADDR;
		try
		{
			outMessage = new OutCmppBytes(CMPP.CMPP_CONNECT);// total_length
																// command_id
			outMessage.writeInt((int) getSequenceNumber());
			// Always uses the 6-byte Source_Addr width, even for an object parsed from a 46-byte
			// EMPP body.
			outMessage.writeBytes(sourceAddr.getBytes(), source_addr_length);
			outMessage.writeBytes(authSource, CMPP.LEN_OF_AUTHENTICATOR_SOURCE);
			outMessage.writeByte(getVersion());
			outMessage.writeInt(timeStamp);
		} catch (IOException e)
		{
			e.printStackTrace(System.out);
		}
	}
}
