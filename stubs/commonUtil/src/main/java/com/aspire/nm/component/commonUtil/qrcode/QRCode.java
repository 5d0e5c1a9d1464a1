// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.qrcode;

import java.io.File;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Writes a QR code image through zxing.
 */
public class QRCode {

	public static void generate(String name, String ext, String content, String dir, int width, int height) throws Exception {
		File file = new File(dir, name + "." + ext);
		file.getParentFile().mkdirs();
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height), ext, file.toPath());
	}
}
