/*
 * Fixes both the key size and the block size at 160 bits for AESCipher.
 */
package kr.co.renvifen.util.symmetric.ace;

public class AESCipher160 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 160;
	private static final int DEFAULT_BLOCK_SIZE = 160;

	public AESCipher160(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
