/*
 * Holds the state shared by the file encrypter and decrypter: the AES key, an IV parameter spec
 * built from CipherConstant.iv, the file streams opened by initStreams, and a copy buffer.
 */
package com.lanverix.util.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherBase {

	protected AlgorithmParameterSpec specs = 
		new IvParameterSpec(CipherConstant.iv);
	protected SecretKeySpec key = null;
	protected InputStream fis = null;
	protected OutputStream fos = null;
	/**
	 * Static, so one 1024-byte copy buffer is shared by every instance of both subclasses.
	 */
	protected static byte[] buf = new byte[1024];

	/**
	 * Opens the source for reading and the destination for writing. On failure it closes any input
	 * it already opened and rethrows as a RuntimeException.
	 */
	protected void initStreams(String _source, String _dest) {
		InputStream in = null;
		try {
			in = new FileInputStream(_source);
			fos = new FileOutputStream(_dest);
			// Assigned only after the output opens, so if the output fails, fis keeps its earlier
			// value.
			fis = in;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception closeEx) {
				}
			}
			throw new RuntimeException(ex);
		}
	}
}
