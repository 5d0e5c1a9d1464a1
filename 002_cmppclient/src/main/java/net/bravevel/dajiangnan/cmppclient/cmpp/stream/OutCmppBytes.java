/*
 * Collects the body in memory through a DataOutputStream, so numbers are written big-endian.
 * getBytes can be called any number of times, and each call builds a fresh array from what has
 * been written so far.
 */
package net.bravevel.dajiangnan.cmppclient.cmpp.stream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 组装发往ISMG的数据包：先写消息体，getBytes 时在前面加上 Total_Length 和 Command_Id
 */
public class OutCmppBytes
{
	private final int commandId;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(body);

	public OutCmppBytes(int commandId)
	{
		this.commandId = commandId;
	}

	public void writeInt(int v) throws IOException
	{
		out.writeInt(v);
	}

	public void writeLong(long v) throws IOException
	{
		out.writeLong(v);
	}

	public void writeByte(int v) throws IOException
	{
		out.writeByte(v);
	}

	public void write(byte[] b) throws IOException
	{
		out.write(b);
	}

	/**
	 * 写入定长字段：超长截断，不足补0
	 */
	public void writeBytes(byte[] b, int len) throws IOException
	{
		// Example with len 5: a 3-byte array writes those 3 bytes and 2 zeros, a 7-byte array
		// writes only its first 5 bytes, and null writes 5 zeros.
		int n = b == null ? 0 : Math.min(b.length, len);
		if (n > 0)
			out.write(b, 0, n);
		for (int i = n; i < len; i++)
			out.writeByte(0);
	}

	public void writeString(String s, int len) throws IOException
	{
		// String.getBytes() encodes with the platform default charset, and the length limit counts
		// encoded bytes, not characters.
		writeBytes(s == null ? null : s.getBytes(), len);
	}

	public byte[] getBytes()
	{
		byte[] b = body.toByteArray();
		// Total_Length counts the 8 header bytes too, so a 12-byte body gives 20, written as 00 00
		// 00 14.
		byte[] packet = new byte[b.length + 8];
		int total = packet.length;
		// High byte first, the same order DataOutputStream used for the body.
		packet[0] = (byte) (total >>> 24);
		packet[1] = (byte) (total >>> 16);
		packet[2] = (byte) (total >>> 8);
		packet[3] = (byte) total;
		packet[4] = (byte) (commandId >>> 24);
		packet[5] = (byte) (commandId >>> 16);
		packet[6] = (byte) (commandId >>> 8);
		packet[7] = (byte) commandId;
		System.arraycopy(b, 0, packet, 8, b.length);
		return packet;
	}
}
