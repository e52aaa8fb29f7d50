/*
 * Adapts AES to SymmetricCipher. The array calls always use final-block mode through the true
 * flag, and the stream calls wrap this object in AESInputStream or AESOutputStream. The public
 * constructor uses 256-bit key and block sizes, and subclasses choose other sizes through the
 * protected one.
 */
package kr.co.renvifen.util.symmetric.ace;

import java.io.InputStream;
import java.io.OutputStream;

import kr.co.renvifen.util.symmetric.SymmetricCipher;

public class AESCipher extends AES implements SymmetricCipher {

	private static final int DEFAULT_KEY_SIZE   = 256;
	private static final int DEFAULT_BLOCK_SIZE = 256;
	
	public AESCipher(byte[] in) {
		this(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
	protected AESCipher(byte[] in, int kbits, int bbits) {
    super(in, kbits, bbits);
	}

	/**
	 * Any decryption failure is swallowed and gives an empty array, so callers can't tell it apart
	 * from empty plaintext.
	 */
	public byte[] decrypt(byte[] data) {
	  byte[] result = new byte[0];
	  try {
	      result = decrypt(data, true);
	  } catch (Exception e){}
    return result;
	}

	@Override
	public byte[] encrypt(byte[] data) {
		return encrypt(data, true);
	}

	@Override
	public InputStream getInputStream(InputStream input) {
		return new AESInputStream(input, this);
	}

	@Override
	public OutputStream getOutputStream(OutputStream output) {
		return new AESOutputStream(output, this);
	}
}
