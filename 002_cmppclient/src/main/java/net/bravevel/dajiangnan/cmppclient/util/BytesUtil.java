/*
 * Converts between big-endian bytes and int, long, hex or strings, and pads or trims fixed-length
 * fields. Short values are padded with zero bytes on the right, and bytes2string strips them again
 * when reading.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 字节与数字、字符串之间的转换（网络字节序，定长字段不足补0）
 */
public class BytesUtil {

	/**
	 * Masking with 0xff stops sign extension of negative bytes, so {0,0,1,0xFF} gives 256 + 255 =
	 * 511; only the first four bytes are read.
	 */
	public static int bytes4ToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static long bytes8ToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (b[i] & 0xff);
		return v;
	}

	public static byte[] intToBytes4(int v) {
		// >>> shifts in zeros and each cast keeps the low 8 bits, so -1 gives four 0xFF bytes;
		// this is the reverse of bytes4ToInt.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static byte[] longToBytes8(long v) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) v;
			v >>>= 8;
		}
		return b;
	}

	public static String bytes2hex(byte[] b) {
		if (b == null)
			return "";
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		return sb.toString();
	}

	/**
	 * 按字符集解码，去掉右边补的0
	 */
	public static String bytes2string(byte[] b, String charset) throws UnsupportedEncodingException {
		// A null or all-zero array comes back from trimRightZero as null, so the result is then
		// the empty string.
		byte[] t = trimRightZero(b);
		return t == null ? "" : new String(t, charset);
	}

	/**
	 * 定长 C 字符串字段：取第一个0字节之前的部分，每字节一个字符
	 */
	public static char[] bytes2chars(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		char[] c = new char[n];
		for (int i = 0; i < n; i++)
			c[i] = (char) (b[i] & 0xff);
		return c;
	}

	/**
	 * 字符串转为 len 字节：超长截断，不足补0；null 视为空串
	 */
	public static byte[] string2bytes(int len, String s) {
		byte[] r = new byte[len];
		if (s != null) {
			// getBytes uses the platform default charset, and truncating at len can split a
			// multi-byte character.
			byte[] b = s.getBytes();
			System.arraycopy(b, 0, r, 0, Math.min(b.length, len));
		}
		return r;
	}

	/**
	 * 去掉右边的0字节；全为0（或为 null）时返回 null
	 */
	public static byte[] trimRightZero(byte[] b) {
		if (b == null)
			return null;
		int n = b.length;
		while (n > 0 && b[n - 1] == 0)
			n--;
		if (n == 0)
			return null;
		byte[] r = new byte[n];
		System.arraycopy(b, 0, r, 0, n);
		return r;
	}

	/**
	 * 写出 len 字节：超长截断，不足补0
	 */
	public static void writeByLength(DataOutputStream out, byte[] b, int len) throws IOException {
		int n = Math.min(b.length, len);
		out.write(b, 0, n);
		for (int i = n; i < len; i++)
			out.writeByte(0);
	}
}
