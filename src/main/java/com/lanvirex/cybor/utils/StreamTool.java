/*
 * Reads an input stream to its end in 1024-byte chunks, closes it, and returns everything read as
 * one byte array.
 */
package com.lanvirex.cybor.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 输入流工具类
 */
public class StreamTool {

	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 only at end of stream, and len may be smaller than the buffer, so only
		// that many bytes are copied each time.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
