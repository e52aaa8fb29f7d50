package kr.co.renvifen.util.symmetric.ace;

import java.io.IOException;
import java.io.InputStream;

import kr.co.renvifen.util.symmetric.codec.DecoderException;

public class AESInputStream extends InputStream {

	private boolean  closed;
	private byte[]  buffer1;
	private byte[]  buffer2;
	private int      posi = -1;
	private InputStream input;
	private AES   aes;
	
	public AESInputStream(InputStream input, byte[] key, int kb, int bb) {
		this(input, new AES(key, kb, bb));
	}
	public AESInputStream(InputStream input, AES aes) {
		this.input = input;
		this.aes   = aes;
		this.closed = false;
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		input.close();
	}

	// Decrypts the buffered block and reads ahead the next one; the last block is decrypted as final
	private void decryptStreamData() throws IOException {
		buffer1 = new byte[buffer2.length];
		for (int i = 0; i < buffer2.length; i++) {
			buffer1[i] = buffer2[i];
		}
		posi = readBlock(buffer2);
		try {
			if (posi == buffer1.length) {
	    		buffer1 = aes.decrypt(buffer1, false);
	    	} else if (posi >= 0) {
	    		throw new IOException("Invalid encrypted text size.");
	    	} else {
	    		buffer1 = aes.decrypt(buffer1, true);
	    		this.closed = true;
	    	}
			posi = buffer1.length;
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
		buffer1 = new byte[aes.getBlockSize() >> 2];
		buffer2 = new byte[buffer1.length];
		
		try {
    	posi = readBlock(buffer2) - 1;
    	if (posi != buffer1.length-1) {
    		throw new IOException("Invalid encrypted text size.");
    	}
    	decryptStreamData();
		} catch (IOException e) {
			throw e;
		}
	}
	
	@Override
	public int read() throws IOException {
		int rta = -1;
		
		if (buffer1 == null) {
			this.initBuffers();
		} 

		if (posi > 0) {
		    rta = buffer1[buffer1.length - posi--];
	    	if (rta < 0) { rta += 256; }
    		if (posi < 1 && !closed) {
    			this.decryptStreamData();
    		}
		}
		return rta;
	}

}
