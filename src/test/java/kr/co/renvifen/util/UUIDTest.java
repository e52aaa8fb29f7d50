/*
 * Checks that UUID.generate returns the 36-character canonical form of a version 1 UUID and that
 * two calls differ.
 */
package kr.co.renvifen.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UUIDTest {

	@Test
	void generatesDistinctTimeBasedUUIDs() {
		String first = UUID.generate();
		String second = UUID.generate();
		assertEquals(36, first.length());
		assertEquals(first, java.util.UUID.fromString(first).toString());
		assertEquals(1, java.util.UUID.fromString(first).version());
		assertNotEquals(first, second);
	}
}
