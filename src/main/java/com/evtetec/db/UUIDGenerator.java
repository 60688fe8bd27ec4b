/*
 * Each toString call returns a new random UUID without hyphens, 32 characters long.
 */
package com.evtetec.db;

import java.util.UUID;

/**
 * UUID主键生成器，每次toString()生成一个新的32位UUID
 */
public class UUIDGenerator {

	@Override
	public String toString() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
