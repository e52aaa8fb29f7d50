/*
 * Fixes both the key size and the block size at 256 bits for AESCipher.
 */
package kr.co.renvifen.util.symmetric.ace;

public class AESCipher256 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 256;
	private static final int DEFAULT_BLOCK_SIZE = 256;

	public AESCipher256(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
