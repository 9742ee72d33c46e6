/*
 * Writes the stack trace of each exception from the iterator into one text file, replacing any
 * earlier content, and rethrows I/O errors unchecked.
 */
package de.cybenix.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

public class ExceptionWriter {

	public static void writeStackTraces(Path path, Iterator<Exception> it) {

		try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(path))) {

			while (it.hasNext()) {
				Exception ex = it.next();
				ex.printStackTrace(writer);
			}

		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}

	}
}
