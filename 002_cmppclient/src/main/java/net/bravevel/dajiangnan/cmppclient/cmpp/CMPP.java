/*
 * Holds the CMPP wire constants used by the message classes (command ids, fixed field widths, fee,
 * TP_PID and TP_UDHI values) and splits long text into concatenated SMS segments.
 * LongSmsEnCodeBytes turns the text into big-endian UTF-16 bytes with no byte-order mark and
 * passes them to getMultiSMSBinaryData. That method cuts the bytes into segments of at most 139
 * bytes, each starting with a copy of the 7-byte LONGSMS_MSG_HEAD. Two static fields change at run
 * time and are shared by all callers: CMPP_FIRST_SEQUENCE_ID, advanced by CmppConnect, and
 * LONGSMS_SEQ, advanced by nextLongSms_seq.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp;

@SuppressWarnings("unused")
public class CMPP
{
	
	public static final byte CMPP_VERSION_2 = 0x20;
	public static final byte CMPP_VERSION_3 = 0x30;
	/**
	 * 接收时收到aVersion的值，是一个定义 
	 */
	public static final byte CMPP_VERSION_FOR_SEND = 0x00;
	public static final byte CMPP_VERSION_FOR_RECV = 0x01;
	
	public static final int CMPP_CONNECT = 0x00000001;
	/**
	 * Each response id is its request id with the top bit 0x80000000 set, as with 0x00000001 and
	 * 0x80000001 here.
	 */
	public static final int CMPP_CONNECT_RESP = 0x80000001;
	public static final int CMPP_ACTIVE_TEST = 0x00000008;
	public static final int CMPP_ACTIVE_TEST_RESP = 0x80000008;
	public static final int CMPP_SUBMIT = 0x00000004;
	public static final int CMPP_SUBMIT_RESP = 0x80000004;
	public static final int CMPP_DELIVER = 0x00000005;
	public static final int CMPP_DELIVER_RESP = 0x80000005;
	/**
	 * Number of zero bytes CmppConnect feeds into the MD5 digest between the source address and
	 * the shared secret.
	 */
	public static final int LEN_OF_MIDDLE_AUTHENTICATOR_ZERO = 9; 
	
	public static final int LEN_OF_TIME = 10;
	
	public static final int LEN_OF_AUTHENTICATOR_SOURCE = 16;
	public static final int LEN_OF_SOURCE_ADDR = 6;
	public static final int LEN_OF_SOURCE_ADDR_FOR_EMPP = 21;
	
	/**
	 * Not final: CmppConnect's outgoing constructor reads and post-increments it, so the first
	 * login built gets 1000000000 and the next gets 1000000001.
	 */
	public static int CMPP_FIRST_SEQUENCE_ID = 1000000000;
	
	public static final byte TP_PID = 0x00;
	public static final byte TP_PID_FOR_BINARY = 0x01;
	public static final byte TP_PID_FOR_LONGSMS = 0x00;
	public static final byte TP_UDHI = 0x00;
	public static final byte TP_UDHI_SOUND = 0x40;
	public static final byte TP_UDHI_FOR_BINARY = 0x01;
	public static final byte TP_UDHI_FOR_LONGSMS = 0x01;

	public static final int CMPP_SUBMIT_FEE_FOR_MSISDN = 0;
	public static final int CMPP_SUBMIT_FEE_FOR_SRC = 1;
	public static final int CMPP_SUBMIT_FEE_FOR_SP = 2;
	public static final int CMPP_SUBMIT_FEE_FOR_UNVALID = 3;
	public static final int CMPP_TERMINAL_TYPE_PHONE = 0;
	public static final int LEN_OF_FEE_TYPE = 2;
	
    public static final int DIGITS_OF_TAIL_SEQUENCENUMBER = 1000000000;
    public static final int MAX_SEQUENCE_NUMBER = 999999999;
    
    public static final long CMPP_SUBMIT_DEFAULT_MSG_ID = 0x0000000000000000L;
    
	public static final int LEN_OF_SERVICE_ID = 10;
	public static final int LEN_OF_FEE_TERMINAL_ID_2 = 21;
	public static final int LEN_OF_FEE_TERMINAL_ID_3 = 32;
	public static final int LEN_OF_MSG_SRC = 6;
	public static final int LEN_OF_MSG_SRC_FOREMPP = 21;
	public static final int LEN_OF_FEE_CODE = 6;
    public static final String CMPP_FEETYPE_FREE = "01";
    public static final String CMPP_FEECODE_FREE = "0";
    public static final int DEFAULT_CMPP_VALITIME = 16;
    public static final String CMPP_SUBMIT_UTC_VALID_TIME = "032+";
    public static final int LEN_OF_VALID_TIME = 17;
    public static final byte[] CMPP_SUBMIT_DEFAULT_AT_TIME = new byte[17];
    public static final int LEN_OF_AT_TIME = 17;
    public static final int LEN_OF_SRC_ID = 21;
    public static final byte CMPP_SUBMIT_DEFAULT_DEST_USER_TL = 0x01;
    public static final int LEN_OF_DEST_TERMINAL_ID_2 = 21;
    public static final int LEN_OF_DEST_TERMINAL_ID_3 = 32;
    public static final long CMPP_RESERVE = 0;
    public static final int LEN_OF_LINK_ID = 20;
    public static final int CMPP_MSG_ID_MAX_VALUE = 0x0000FFFF;

    public static final int LEN_OF_DEST_ID = 21;
    public static final int LEN_OF_SRC_TERMINAL_ID_2 = 21;
    public static final int LEN_OF_SRC_TERMINAL_ID_3 = 32;
	
    public static final int MAX_VALUE_FOR_UNSIGNED_BYTE = 256;
    
    public static final int LEN_OF_RESERVE = 8;
    public static final byte REGISTERED_DELIVER_FOR_DELIVER = 0;
    public static final byte REGISTERED_DELIVER_FOR_REPORT = 1;
    public static final int LEN_OF_STAT = 7;
	public static final byte RESULT_SUCCESS_CODE = 0;
    
    //超长短信报文头
    public static final byte[] LONGSMS_MSG_HEAD = new byte[] { 0x06, 0x08, 0x04, 0, 42, 0, 0 };
    public static final byte[] LONGSMS_MSG_HEAD_FOR_6BYTE = new byte[] { 0x05, 0, 0x03, 0, 0, 0};
    /**
     * Two-byte reference shared by every long-message split; only nextLongSms_seq reads and
     * changes it.
     */
    private static byte[] LONGSMS_SEQ = new byte[] {0,0};  //长短信序列号
    
    /**
     * Whole segment size with the header included, so the text part of a segment is at most 139 -
     * 7 = 132 bytes.
     */
    private final static int SMSMAXLENGTH = 139;  //超长短信的单条最大长度
    
	public static final int MAXSRCIDLENGTH = 20;
	
    /**
     * Moves the first byte up one and the second down one, resetting the first to -128 once it
     * reaches 127 and the second to 127 once it reaches -128. Returns a new array; from {0, 0} the
     * first call gives {1, -1}.
     */
    private static byte[] nextLongSms_seq() {
       byte  first = LONGSMS_SEQ[0];
       byte second = LONGSMS_SEQ[1];
   	   first++;second--;
   	   if (first >= 127 ) first = -128;
   	   if (second <= -128 ) second = 127;
       LONGSMS_SEQ[0] = first;  LONGSMS_SEQ[1] = second; 
       return new byte[] { first,second };
    }
    
   /**
    * Every Java char becomes two bytes, so 66 chars fit one 132-byte body and 67 chars need two
    * segments.
    */
   public static byte[][] LongSmsEnCodeBytes(String longSMS)  //根据原长短信内容byte数组，分成多条byte数组
    {   	
        byte[] dlDataByte = null;
        try {
        	dlDataByte = longSMS.getBytes("UnicodeBigUnmarked");
        }
        catch(Exception e){
        	e.printStackTrace(System.out);
        }
        return getMultiSMSBinaryData(dlDataByte);
    }
	
	private static byte[][] getMultiSMSBinaryData(byte[] oneBigSMS){
	    //每条短信包括头和内容构成，其中头占7个字节
	    int MaxExtBodyLen  = SMSMAXLENGTH - LONGSMS_MSG_HEAD.length; //单条超长短信内容的最大长度

		int totalSMSAmount = 0;//总的短信条数
		if (oneBigSMS.length <= MaxExtBodyLen){
			totalSMSAmount = 1;
		}else{
			// Rounds up so the last segment takes the remainder; 200 bytes give ceil(200 / 132) =
			// 2 segments.
			totalSMSAmount = (int)Math.ceil((double)oneBigSMS.length / MaxExtBodyLen);		
		}
		
	    byte[][] results = new byte[totalSMSAmount][]; //每条短信的Bytes内容，构成数组
				
	    byte[] longsms_seq = nextLongSms_seq();//取个长短信序列的新值
	    
	    int length = 0; //循环过程中每条短信的大小
	       
	    if (totalSMSAmount == 1){//单条短信的情况
	    	
		   //单条短信的长度等于LONGSMS_MSG_HEAD.length+ oneBigSMS.length
		   length = oneBigSMS.length + LONGSMS_MSG_HEAD.length;		
		   // Body length plus 7; empty text gives a 7-byte segment with no body, and 100 bytes
		   // give 107.
		   results[0] = new byte[length];
		
		   //copy头部
		   System.arraycopy(LONGSMS_MSG_HEAD, 0, results[0], 0, LONGSMS_MSG_HEAD.length);
		
		   // Header indexes 3 and 4 take the reference bytes, 5 the segment total and 6 the
		   // 1-based segment number, overwriting those slots of the copied template.
		   results[0][LONGSMS_MSG_HEAD.length-4] = longsms_seq[0];//长短信序列
		   results[0][LONGSMS_MSG_HEAD.length-3] = longsms_seq[1];
		   results[0][LONGSMS_MSG_HEAD.length-2] = (byte) totalSMSAmount;//长短信总条数
		   results[0][LONGSMS_MSG_HEAD.length-1] = (byte) (1);//长短信当前条数
		
		   //copy短信内容
		   System.arraycopy(oneBigSMS, 0, results[0], LONGSMS_MSG_HEAD.length, oneBigSMS.length);
		
	    }else{
	 	   
	       // Replaces the reference drawn above, so a multi-segment message moves the counter two
	       // steps and all its segments share the second value.
	       longsms_seq = nextLongSms_seq();//取个长短信序列的新值
		   for (int j = 0; j < totalSMSAmount; j++) {
				     
			     // Every segment but the last is full at 139 bytes; the last gets the remaining
			     // body plus the header. For 200 bytes, segment 0 is 139 bytes and segment 1 is
			     // 200 - 132 * 1 + 7 = 75 bytes.
			     length = (j != totalSMSAmount - 1) ? SMSMAXLENGTH
		                : (oneBigSMS.length - MaxExtBodyLen * j + LONGSMS_MSG_HEAD.length);
			     
	             results[j] = new byte[length]; 
	             System.arraycopy(LONGSMS_MSG_HEAD, 0, results[j], 0, LONGSMS_MSG_HEAD.length);
	
	             results[j][LONGSMS_MSG_HEAD.length-4] = longsms_seq[0];//长短信序列
	             results[j][LONGSMS_MSG_HEAD.length-3] = longsms_seq[1];
	             results[j][LONGSMS_MSG_HEAD.length-2] = (byte) totalSMSAmount;//长短信总条数
	             results[j][LONGSMS_MSG_HEAD.length-1] = (byte) (j+1);//长短信当前条数
					
	             //copy短信内容			    		
	             System.arraycopy(oneBigSMS, MaxExtBodyLen * j, results[j], 
	            	     LONGSMS_MSG_HEAD.length, length - LONGSMS_MSG_HEAD.length);
			     
		    }
	    }
	    return results;
	}
	
}
