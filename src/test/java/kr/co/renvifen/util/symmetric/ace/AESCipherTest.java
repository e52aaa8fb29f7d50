/*
 * Tests the AES-based SymmetricCipher classes. Every block size from 128 to 256 bits round-trips
 * texts shorter than, equal to and longer than a block. AES itself rejects malformed cipher text,
 * and the stream wrappers round-trip and fail on a cut stream.
 */
package kr.co.renvifen.util.symmetric.ace;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import kr.co.renvifen.util.symmetric.SymmetricCipher;
import kr.co.renvifen.util.symmetric.codec.DecoderException;

class AESCipherTest {

	/**
	 * At 33 bytes the key material is longer than the largest Rijndael key, so the AES constructor
	 * copies only its first kbits/8 bytes.
	 */
	private static final byte[] KEY = "a key for the rijndael cipher, 32".getBytes();

	private static byte[] text(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// Byte i is i*7, so byte 15 is 105, a value the padding check later rejects.
			data[i] = (byte) (i * 7);
		}
		return data;
	}

	@Test
	void everySizeRoundTrips() {
		AESCipher[] ciphers = {new AESCipher(KEY), new AESCipher128(KEY), new AESCipher160(KEY),
				new AESCipher192(KEY), new AESCipher224(KEY), new AESCipher256(KEY)};
		// Plain AESCipher uses 256-bit blocks.
		int[] sizes = {256, 128, 160, 192, 224, 256};
		for (int c = 0; c < ciphers.length; c++) {
			SymmetricCipher cipher = ciphers[c];
			int block = sizes[c] / 8;
			assertEquals(sizes[c], ciphers[c].getBlockSize());
			for (int length : new int[] {5, block, 2 * block + 3}) {
				byte[] plain = text(length);
				byte[] encrypted = cipher.encrypt(plain);
				assertTrue(new String(encrypted).matches("[0-9a-f]+"));
				assertFalse(new String(encrypted).startsWith(Hex.toHexString(plain)));
				// Hex doubles the padded length, and padding always adds at least one byte: with
				// 16-byte blocks, 16 bytes pad to 32 and give 64 characters.
				assertEquals(2 * (length / block + 1) * block, encrypted.length);
				assertArrayEquals(plain, cipher.decrypt(encrypted));
			}
			// Unlike AES, the cipher returns an empty array for text that is not cipher text
			// instead of throwing.
			assertEquals(0, cipher.decrypt("no cipher text".getBytes()).length);
		}
	}

	@Test
	void decryptRefusesWhatIsNoCipherText() throws Exception {
		AES aes = new AES(KEY, 128, 128);
		byte[] encrypted = aes.encrypt(text(20), true);
		// Blocks stand alone: the first block's text deciphers without the rest
		assertArrayEquals(text(16), aes.decrypt(Arrays.copyOf(encrypted, 32), false));
		// Not whole blocks, not hex, bad padding, no block at all
		byte[][] refused = {Arrays.copyOf(encrypted, 30), "zz".getBytes(), Arrays.copyOf(encrypted, 32), new byte[0]};
		// The 32-character prefix is one block whose last byte is 105, outside 1 to 16, so it
		// fails as padding. The empty text fails the same way with pad 0.
		for (byte[] bad : refused) {
			assertThrows(DecoderException.class, () -> aes.decrypt(bad, true));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	void streamsRoundTrip() throws Exception {
		SymmetricCipher cipher = new AESCipher160(KEY);
		// AESCipher160 has 20-byte blocks, so 40 bytes fill two blocks and 47 leave a partial one
		// to pad.
		for (int length : new int[] {40, 47}) {
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			OutputStream out = cipher.getOutputStream(new BufferedOutputStream(sink));
			out.write(text(length));
			out.close();
			byte[] encrypted = sink.toByteArray();
			// The source gives at most 7 bytes a read
			InputStream trickle = new FilterInputStream(new ByteArrayInputStream(encrypted)) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 7));
				}
			};
			assertArrayEquals(text(length), readAll(cipher.getInputStream(trickle)));

			// Dropping the last byte of the cipher text makes the input stream throw an
			// IOException.
			InputStream cut = cipher.getInputStream(new ByteArrayInputStream(Arrays.copyOf(encrypted, encrypted.length - 1)));
			assertThrows(IOException.class, () -> readAll(cut));
		}
	}
}
