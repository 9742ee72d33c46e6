/*
 * Helpers for classpath resources and files: reading a resource as UTF-8 text, deleting a
 * directory tree through DeletingFileVisitor, and creating temporary files that are removed when
 * the JVM exits.
 */
package de.cybenix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ResourceUtils {

	public static InputStream openResource(String resource) {
		// getResourceAsStream returns null when no resource has that name.
		return ResourceUtils.class.getClassLoader().getResourceAsStream(resource);
	}

	public static String readResourceText(String resource) {
		try (InputStream is = openResource(resource)) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void deleteRecursively(Path path) throws IOException {
		Files.walkFileTree(path, new DeletingFileVisitor());
	}

	public static File createTempFileOnExit(String prefix, String suffix) {
		try {
			File log = File.createTempFile(prefix, suffix);
			// Deletion is registered with the JVM and takes place only on normal termination.
			log.deleteOnExit();
			return log;
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
