/*
 * Stand-in for the maker's file helpers (outside code, not available here).
 */
package com.nokia.em.poseidon.util.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtil {

	private FileUtil() {
	}

	/** The whole content of a text file. */
	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
