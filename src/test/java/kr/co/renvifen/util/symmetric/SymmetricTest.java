/*
 * Tests this Symmetric's key encoding, list parsing, license key layout and limits. The class is
 * loaded while java.home points at a temporary folder, so the key file it writes lands there.
 */
package kr.co.renvifen.util.symmetric;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymmetricTest {

	/**
	 * Static because the BeforeAll method that sets java.home needs it.
	 */
	@TempDir
	static Path home;

	// The key file's place is read from java.home once, when the class loads
	@BeforeAll
	static void loadWithTemporaryJavaHome() {
		String javaHome = System.getProperty("java.home");
		System.setProperty("java.home", home.toString());
		try {
			Symmetric.enKey(0);
		} finally {
			// Restoring java.home keeps other code seeing the real value, while Symmetric already
			// holds the temporary path.
			System.setProperty("java.home", javaHome);
		}
	}

	@Test
	void keysAndArraysParse() throws Exception {
		assertNotEquals("20091231", Symmetric.enKey("20091231"));
		assertEquals("20091231", Symmetric.deKey(Symmetric.enKey("20091231")));
		assertEquals("-123", Symmetric.deKey(Symmetric.enKey(-123, 7), 7));

		// Adjacent separators give an empty item. With '^' as the third argument it stands for a
		// literal comma, and parseArrayEx with true trims the items.
		assertEquals(Arrays.asList("a", "b", "", "c"), Symmetric.parseArray("a b  c", ' '));
		assertEquals(Arrays.asList("a,b", "c"), Symmetric.parseArray("a^b,c", ',', '^'));
		assertEquals(Arrays.asList("a", "b"), Symmetric.parseArrayEx(" a , b ", ',', ',', true));
		assertTrue(Symmetric.parseArray("", ',').isEmpty());
		assertEquals("a,b^#c", Symmetric.removeEscapeChars("a^b#^##c", ',', '^'));
		assertEquals("a#b", Symmetric.removeEscapeChars("a#b", ',', '^'));

		// A 25-character text gives 64 hex characters, shown as eight dash-joined groups.
		assertTrue(Symmetric.getLicenseKey("a longer text, two blocks").matches("[0-9a-f]{8}(-[0-9a-f]{8}){7}"));
	}

	@Test
	void refusesWhatIsNoLicense() {
		assertFalse(Symmetric.isValid("no cipher text"));
		assertFalse(Symmetric.checkKey("0123-4567", "text"));
		assertFalse(Symmetric.checkKeyFile());
		// With no key file the limit is 2: a count of 3 is over it and gives 1, and a count of 2
		// gives 0.
		assertEquals(2, Symmetric.getLimitValue());
		assertEquals(1, Symmetric.isLimitOver("20261216", 3));
		assertEquals(0, Symmetric.isLimitOver("20261216", 2));

		assertTrue(Symmetric.generateKeyFile("key", "0123-4567"));
		assertTrue(new File(home.toFile(), "ELICENSE").isFile());
		// The file is written into the temporary java.home, yet this key still fails the check and
		// leaves the limit at 2.
		assertFalse(Symmetric.checkKeyFile());
		assertEquals(2, Symmetric.getLimitValue());
	}
}
