/*
 * Deletes a whole directory tree when passed to Files.walkFileTree. Each file is removed as it is
 * visited, and each directory is removed only after its contents, because Files.delete fails on a
 * directory that is not empty.
 */
package de.cybenix.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jspecify.annotations.NonNull;

class DeletingFileVisitor extends SimpleFileVisitor<Path> {
	public FileVisitResult deleteFile(Path file, BasicFileAttributes attrs) throws IOException {
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult deleteAfterError(@NonNull Path file, IOException e) throws IOException {
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(@NonNull Path dir, IOException exc) throws IOException {
		// The walk calls this only after every entry below dir has been visited, so dir is already
		// empty when it is deleted.
		return deleteAfterError(dir, exc);
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		return deleteFile(file, attrs);
	}
}
