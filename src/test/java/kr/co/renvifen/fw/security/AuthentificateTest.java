/*
 * Checks the shared Authentificate instance: added names are found by isContains and among
 * getList's keys, a null name is not found, and removing an unknown name is ignored.
 */
package kr.co.renvifen.fw.security;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AuthentificateTest {

	@Test
	void registersAndRemovesUsers() {
		Authentificate users = Authentificate.getInstance();
		assertSame(users, Authentificate.getInstance());
		users.add("kim");
		assertTrue(Authentificate.getInstance().isContains("kim"));
		assertTrue(users.getList().containsKey("kim"));
		assertFalse(users.isContains(null));
		users.remove("kim");
		users.remove("nobody");
		assertFalse(users.isContains("kim"));
	}
}
