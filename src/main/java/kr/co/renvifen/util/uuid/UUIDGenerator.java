/*
 * Hands out version 1 UUIDs from one eagerly created instance, whose single time-based generator
 * serves every caller that goes through getInstance.
 */
package kr.co.renvifen.util.uuid;

import java.util.UUID;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

/**
 * Generates time-based (version 1) UUIDs.
 */
public class UUIDGenerator {

	private static final UUIDGenerator instance = new UUIDGenerator();
	private TimeBasedGenerator generator = Generators.timeBasedGenerator();

	public static UUIDGenerator getInstance() {
		return instance;
	}

	public UUID generateTimeBasedUUID() {
		return generator.generate();
	}
}
