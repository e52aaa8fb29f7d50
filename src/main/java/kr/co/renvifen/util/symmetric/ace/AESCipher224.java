/*
 * Fixes both the key size and the block size at 224 bits for AESCipher.
 */
package kr.co.renvifen.util.symmetric.ace;

public class AESCipher224 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 224;
	private static final int DEFAULT_BLOCK_SIZE = 224;

	public AESCipher224(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
