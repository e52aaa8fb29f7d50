/*
 * Fixes both the key size and the block size at 192 bits for AESCipher.
 */
package kr.co.renvifen.util.symmetric.ace;

public class AESCipher192 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 192;
	private static final int DEFAULT_BLOCK_SIZE = 192;

	public AESCipher192(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
