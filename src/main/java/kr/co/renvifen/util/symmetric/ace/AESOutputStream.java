/*
 * Encrypts the bytes written to it in blocks of getBlockSize()>>3 bytes, which is 16 for a 128-bit
 * block. Each full block is encrypted without the final flag as soon as it fills. close() encrypts
 * the remainder, which may be empty, as the final block, so the output is incomplete until close
 * is called.
 */
package kr.co.renvifen.util.symmetric.ace;

import java.io.IOException;
import java.io.OutputStream;

public class AESOutputStream extends OutputStream {

	private byte[]      buffer;
	private int          posi;
	private OutputStream output;
	private AES       aes;
	private boolean   closed;

	public AESOutputStream(OutputStream output, byte[] key, int kbits, int bbits) {
		this(output, new AES(key, kbits, bbits));
	}
	public AESOutputStream(OutputStream output, AES aes) {
		this.output = output;
		this.aes    = aes;
		buffer      = new byte[aes.getBlockSize() >> 3];
		posi        = 0;
	}

	// Encrypts the remaining buffered bytes as the final block and closes the stream beneath, once
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		byte[] tBuffer = new byte[posi];
		for (int i = 0; i < tBuffer.length; i++) {
			tBuffer[i] = buffer[i];
		}
		posi = 0;
		output.write(aes.encrypt(tBuffer, true));
		output.close();
	}
	@Override
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public void write(int b) throws IOException {
		// When the buffer fills, posi resets to 0 and the whole block is written out.
		buffer[posi++] = (byte) b;
    	if (posi >= buffer.length) {
    		posi = 0;
        	output.write(aes.encrypt(buffer, false));
    	}
	}
}
