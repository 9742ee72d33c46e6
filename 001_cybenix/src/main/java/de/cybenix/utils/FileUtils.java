/*
 * Static helpers for file handling: listing directory entries by glob, computing SHA-512 hashes of
 * files or byte arrays, checking path properties, and locating the directory the code was loaded
 * from. Each checkX method delegates to check, which throws CheckFileException with a message
 * naming the absolute path when its predicate fails. Checked errors from hashing and location
 * lookup are wrapped in Error.
 */
package de.cybenix.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class FileUtils {

    private static final String HASH_CODE_ALGORITHM = "SHA-512";

    public static List<Path> getFilesInDirectory(Path targetDirectory, String... globs) throws IOException {

        final List<Path> targetFiles = new ArrayList<>();
        // Opens one directory stream per glob, closed by try-with-resources; a file matching two
        // globs is listed twice, and no globs gives an empty list.
        for (String glob : globs) {
            try (DirectoryStream<Path> targetFilesStream = Files.newDirectoryStream(targetDirectory, glob)) {
                for (Path next : targetFilesStream) {
                    targetFiles.add(next);
                }
            }
        }
        return targetFiles;
    }

    public static HashCode computeHash(Path file) {
        try {
            // Reads the whole file into memory before hashing; read failures become Error.
            return computeHash(Files.readAllBytes(file));
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    public static HashCode computeHash(byte[] bytes) {
        try {
            // A missing SHA-512 provider cannot be recovered from here, so it is rethrown as
            // Error.
            MessageDigest digest = MessageDigest.getInstance(HASH_CODE_ALGORITHM);
            digest.update(bytes);
            return new HashCode(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            throw new Error(e);
        }
    }

    public static void checkIsRegularFile(Path file) throws CheckFileException {
        check(file, Files::isRegularFile, "File " + file.toAbsolutePath() + " is not a regular file.");
    }

    public static void checkFileExists(Path file) throws CheckFileException {
        check(file, Files::exists, "File " + file.toAbsolutePath() + " doesn't exist.");
    }

    public static void checkCanWrite(Path file) throws CheckFileException {
        check(file, Files::isWritable, "File " + file.toAbsolutePath() + " not writable.");
    }

    public static void checkCanRead(Path file) throws CheckFileException {
        check(file, Files::isReadable, "File " + file.toAbsolutePath() + " not readable.");
    }

    public static void checkIsDirectory(Path file) throws CheckFileException {
        check(file, Files::isDirectory, "File " + file.toAbsolutePath() + " is not a directory.");
    }

    public static void check(Path file, Predicate<Path> predicate, String errorMessage) throws CheckFileException {
        if (!predicate.test(file)){
            throw new CheckFileException(errorMessage);
        }
    }

    public static Path getJarDirectory(Class<?> clazz) {
        try {
            // The code source location is a jar file or a class directory; for a jar its parent
            // directory is returned, so lib/app.jar yields lib.
            Path executionPath = Paths.get(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!Files.isDirectory(executionPath)) {
                executionPath = executionPath.getParent();
            }
            return executionPath.toAbsolutePath();
        } catch (URISyntaxException e) {
            throw new Error(e);
        }
    }
}
