/*
 * Contract for encrypting and decrypting byte arrays and wrapping streams; AESCipher implements
 * it.
 */
package kr.co.renvifen.util.symmetric;

import java.io.InputStream;
import java.io.OutputStream;

public interface SymmetricCipher {

	public byte[] encrypt(byte[] data);

	public byte[] decrypt(byte[] data);

	public InputStream getInputStream(InputStream input);

	public OutputStream getOutputStream(OutputStream output);
}
