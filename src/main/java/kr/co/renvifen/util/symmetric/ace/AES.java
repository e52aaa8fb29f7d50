/*
 * Builds a separate Rijndael engine for each direction from one key, so encrypt and decrypt never
 * share engine state. Both derive the block length in bytes as bbits shifted right by three, and
 * decrypt undoes exactly the hex and padding that encrypt produces with isFinal set.
 */
package kr.co.renvifen.util.symmetric.ace;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import kr.co.renvifen.util.symmetric.codec.DecoderException;

/**
 * Rijndael cipher with the key and block sizes in bits. Blocks are enciphered one by one and the
 * cipher text is hex text, two characters a byte; a final part is padded as PKCS#7.
 */
public class AES {

	private RijndaelEngine encipher;
	private RijndaelEngine decipher;
	private int bbits;

	public AES(byte[] in, int kbits, int bbits) {
		this.bbits = bbits;
		// The first kbits/8 bytes of the key material, zero-padded to a key size Rijndael takes
		byte[] key = new byte[Math.max(16, (kbits / 8 + 3) / 4 * 4)];
		System.arraycopy(in, 0, key, 0, Math.min(in.length, kbits / 8));
		encipher = new RijndaelEngine(bbits);
		encipher.init(true, new KeyParameter(key));
		decipher = new RijndaelEngine(bbits);
		decipher.init(false, new KeyParameter(key));
	}

	public int getBlockSize() {
		return bbits;
	}

	public byte[] encrypt(byte[] data, boolean isFinal) {
		int size = bbits >> 3;
		// Without isFinal the data is used as it is, so its length must already be a whole number
		// of blocks.
		byte[] buffer = data;
		if (isFinal) {
			// Padding always adds between one and size bytes: with 16-byte blocks, 20 bytes get 12
			// bytes of value 12, and 16 bytes get a whole extra block of value 16.
			int pad = size - data.length % size;
			buffer = Arrays.copyOf(data, data.length + pad);
			Arrays.fill(buffer, data.length, buffer.length, (byte) pad);
		}
		byte[] out = new byte[buffer.length];
		for (int i = 0; i < buffer.length; i += size) {
			encipher.processBlock(buffer, i, out, i);
		}
		return Hex.encode(out);
	}

	public byte[] decrypt(byte[] data, boolean isFinal) throws DecoderException {
		int size = bbits >> 3;
		byte[] buffer;
		try {
			buffer = Hex.decodeStrict(new String(data, StandardCharsets.US_ASCII));
		} catch (Exception e) {
			throw new DecoderException("Not hex text.");
		}
		if (buffer.length % size != 0) {
			throw new DecoderException("Not whole blocks.");
		}
		byte[] out = new byte[buffer.length];
		for (int i = 0; i < buffer.length; i += size) {
			decipher.processBlock(buffer, i, out, i);
		}
		if (!isFinal) {
			return out;
		}
		// An empty text gives pad 0, which the range check rejects, so a final decrypt needs at
		// least one block.
		int pad = out.length == 0 ? 0 : out[out.length - 1];
		if (pad < 1 || pad > size) {
			throw new DecoderException("Bad padding.");
		}
		for (int i = out.length - pad; i < out.length; i++) {
			if (out[i] != pad) {
				throw new DecoderException("Bad padding.");
			}
		}
		return Arrays.copyOf(out, out.length - pad);
	}
}
