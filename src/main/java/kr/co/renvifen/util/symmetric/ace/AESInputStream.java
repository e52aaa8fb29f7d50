/*
 * Decrypts an encrypted stream block by block for byte-wise reading. One block is always read
 * ahead into next, so the last block can be told apart and decrypted with the final flag, while
 * earlier ones are not. posi counts the bytes of current not yet returned. read() calls
 * initBuffers on first use and decryptStreamData when current is used up.
 */
package kr.co.renvifen.util.symmetric.ace;

import java.io.IOException;
import java.io.InputStream;

import kr.co.renvifen.util.symmetric.codec.DecoderException;

public class AESInputStream extends InputStream {

	private boolean  finalBlockRead;
	private byte[]  current;
	private byte[]  next;
	private int      posi = -1;
	private InputStream input;
	private AES   aes;
	
	public AESInputStream(InputStream input, byte[] key, int kbits, int bbits) {
		this(input, new AES(key, kbits, bbits));
	}
	public AESInputStream(InputStream input, AES aes) {
		this.input = input;
		this.aes   = aes;
		this.finalBlockRead = false;
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		input.close();
	}

	// Decrypts the buffered block and reads ahead the next one; the last block is decrypted as final
	private void decryptStreamData() throws IOException {
		// next is copied into current before readBlock overwrites it with the read-ahead.
		current = new byte[next.length];
		for (int i = 0; i < next.length; i++) {
			current[i] = next[i];
		}
		posi = readBlock(next);
		try {
			// A full read-ahead means current isn't the last block, a partial one is an error, and
			// end of stream (-1) means current is the final block.
			if (posi == current.length) {
	    		current = aes.decrypt(current, false);
	    	} else if (posi >= 0) {
	    		throw new IOException("Invalid encrypted text size.");
	    	} else {
	    		current = aes.decrypt(current, true);
	    		this.finalBlockRead = true;
	    	}
			posi = current.length;
		} catch (DecoderException e) {
			throw new IOException("Invalid encrypted text.");
		}    	
	}
	
	// Reads until the buffer is full or the stream ends, as one read may give only part of a block
	private int readBlock(byte[] block) throws IOException {
		int count = input.read(block);
		while (count >= 0 && count < block.length) {
			int more = input.read(block, count, block.length - count);
			if (more < 0) {
				break;
			}
			count += more;
		}
		return count;
	}

	private void initBuffers() throws IOException {
		current = new byte[aes.getBlockSize() >> 2];
		next = new byte[current.length];
		
		// The first block must be complete, so an empty or short stream throws.
		posi = readBlock(next) - 1;
		if (posi != current.length-1) {
			throw new IOException("Invalid encrypted text size.");
		}
		decryptStreamData();
	}
	
	@Override
	public int read() throws IOException {
		int value = -1;
		
		if (current == null) {
			this.initBuffers();
		} 

		if (posi > 0) {
		    // current.length - posi walks forward; with 16 bytes, posi 16 reads index 0 and posi 1
		    // reads index 15. Adding 256 maps a signed byte into 0 to 255.
		    value = current[current.length - posi--];
	    	if (value < 0) { value += 256; }
    		if (posi < 1 && !finalBlockRead) {
    			this.decryptStreamData();
    		}
		}
		return value;
	}

}
