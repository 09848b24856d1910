/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8 KB chunks, and turns a
 * digest into lowercase hex, two characters per byte.
 */
package com.miravel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digest of a file, and its hex form, as sent to the image server.
 */
public class MD5 {
	public static byte[] getHash(File a_file) throws Exception {
		MessageDigest l_digest = MessageDigest.getInstance("MD5");
		InputStream l_in = new FileInputStream(a_file);
		try {
			byte[] l_buffer = new byte[8192];
			int l_read;
			while ((l_read = l_in.read(l_buffer)) != -1) {
				l_digest.update(l_buffer, 0, l_read);
			}
		} finally {
			l_in.close();
		}
		return l_digest.digest();
	}

	public static String asHex(byte[] a_hash) {
		StringBuilder l_hex = new StringBuilder();
		for (byte l_byte : a_hash) {
			// Masking gives an int from 0 to 255, so each byte prints as two hex digits; a byte of
			// -1 becomes ff.
			l_hex.append(String.format("%02x", l_byte & 0xff));
		}
		return l_hex.toString();
	}
}
