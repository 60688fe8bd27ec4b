/*
 * Produces an id from a random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package com.evtetec.wf.definition.tools;

import java.util.UUID;

/**
 * 32位唯一ID
 */
public class UUIDFun {

	public static String getUnid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
