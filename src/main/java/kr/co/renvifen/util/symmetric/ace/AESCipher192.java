package kr.co.renvifen.util.symmetric.ace;

public class AESCipher192 extends AESCipher {

	private static final int DEFAULT_KEY_SIZE   = 196;
	private static final int DEFAULT_BLOCK_SIZE = 196;

	public AESCipher192(byte[] in) {
		super(in, DEFAULT_KEY_SIZE, DEFAULT_BLOCK_SIZE);
	}
}
