/*
 * Fixes both the key size and the block size at 128 bits for AESCipher.
 */
package kr.co.renvifen.util.symmetric.ace;

public class AESCipher128 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 128;
	private static final int DEFAULT_BLOCK_SIZE = 128;

	public AESCipher128(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
