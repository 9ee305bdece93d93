/*
 * Stand-in for the maker's payload decoder (outside code, not available
 * here): turns a response payload into its text.
 */
package com.nokia.em.bts.rp.master.tool;

import java.nio.charset.StandardCharsets;

public final class PayloadDecoder {

	private PayloadDecoder() {
	}

	public static String decode(byte[] payload) {
		return payload == null ? "" : new String(payload, StandardCharsets.UTF_8);
	}
}
