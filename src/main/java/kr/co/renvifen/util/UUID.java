/*
 * Returns a new time-based UUID string from the shared UUIDGenerator.
 */
package kr.co.renvifen.util;

import kr.co.renvifen.util.uuid.UUIDGenerator;

public class UUID {
	
	public static String generate() {
		return UUIDGenerator.getInstance().generateTimeBasedUUID().toString();
	}

}
