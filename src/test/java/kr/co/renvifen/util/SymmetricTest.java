/*
 * Checks Symmetric's text encryption and license keys: keys are hex in dash-joined groups of eight
 * that decrypt back to their text, and with no key file every limit is off.
 */
package kr.co.renvifen.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SymmetricTest {

	@Test
	void encryptsAndFormatsLicenseKeys() throws Exception {
		String encrypted = Symmetric.encrypt("한글 text");
		assertTrue(Symmetric.isValid(encrypted));
		assertEquals("한글 text", Symmetric.decrypt(encrypted));

		String key = Symmetric.getLicenseKey("text");
		assertTrue(key.matches("[0-9a-f]{8}(-[0-9a-f]{8}){3}"));
		assertEquals("text", Symmetric.decrypt(key));
	}

	@Test
	void refusesWhatIsNoLicense() throws Exception {
		assertFalse(Symmetric.isValid("no cipher text"));
		assertFalse(Symmetric.checkKey("0123-4567", "text"));
		assertFalse(Symmetric.checkKey(Symmetric.getLicenseKey("text"), "other text"));
		assertFalse(Symmetric.checkKeyFile());
		assertFalse(Symmetric.isUserLimit());
		assertFalse(Symmetric.isClientLimit());
		assertEquals(0, Symmetric.getLimitValue());

		// A limit of 0 is not exceeded even by 100. Otherwise only a count above the limit is
		// over, so 4 against 3 is over but 3 against 3 is not.
		assertFalse(Symmetric.isLimitOver(0, 100));
		assertFalse(Symmetric.isLimitOver(3, 3));
		assertTrue(Symmetric.isLimitOver(3, 4));
	}
}
