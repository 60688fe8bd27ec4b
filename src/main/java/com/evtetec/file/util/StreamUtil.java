/*
 * Copies one stream into another through buffered wrappers and closes both, and offers a
 * reversible per-byte transform: encodeByte XORs with 0x9f and then swaps the two nibbles, while
 * decodeByte swaps them back and then XORs, so decodeByte(encodeByte(x)) == x for every byte.
 */
package com.evtetec.file.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流转换工具
 */
public class StreamUtil {

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private StreamUtil() {
	}

	/**
	 * 将输入流复制到输出流,完成后关闭两个流
	 * @param inputStream
	 * @param outputStream
	 * @throws IOException
	 */
	public static void exchangeStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		exchangeStream(inputStream, outputStream, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 将输入流复制到输出流,完成后关闭两个流
	 * @param inputStream
	 * @param outputStream
	 * @param bufferSize
	 * @throws IOException
	 */
	public static void exchangeStream(InputStream inputStream, OutputStream outputStream, int bufferSize)
			throws IOException {
		if (inputStream == null) {
			return;
		} else if (outputStream == null) {
			return;
		}
		// A zero or negative size falls back to 8192 so that the read buffer always has room for
		// at least one byte.
		if (bufferSize <= 0) {
			bufferSize = DEFAULT_BUFFER_SIZE;
		}
		InputStream input;
		OutputStream output;
		if (inputStream instanceof BufferedInputStream) {
			input = inputStream;
		} else {
			input = new BufferedInputStream(inputStream);
		}
		if (outputStream instanceof BufferedOutputStream) {
			output = outputStream;
		} else {
			output = new BufferedOutputStream(outputStream);
		}

		int endCondition = -1;
		byte[] tmpBuffer = new byte[bufferSize];
		int readSize = input.read(tmpBuffer);
		while (readSize > endCondition) {
			output.write(tmpBuffer, 0, readSize);
			readSize = input.read(tmpBuffer);
		}
		output.flush();

		// Closing the buffered wrappers also closes the caller's streams; a null argument returns
		// early and closes neither stream.
		output.close();
		input.close();
	}

	/**
	 * 加密
	 * @param e
	 * @return
	 */
	public static byte encodeByte(byte e) {
		byte a, b, c, d;
		a = (byte) (e ^ 0x9f);
		// The masks are needed because the byte is sign-extended to int before shifting: for e =
		// 0x00, a = 0x9f, b = 0xf0, c = 0x09 and the result is 0xf9, which is a with its nibbles
		// swapped.
		b = (byte) ((a << 4) & 0xf0);
		c = (byte) ((a >>> 4) & 0x0f);
		d = (byte) (b + c);
		return d;
	}

	/**
	 * 解密
	 * @param e
	 * @return
	 */
	public static byte decodeByte(byte e) {
		byte a, b, c, d;
		a = e;
		b = (byte) ((a << 4) & 0xf0);
		c = (byte) ((a >>> 4) & 0x0f);
		d = (byte) (b + c);
		return (byte) (d ^ 0x9f);
	}
}
