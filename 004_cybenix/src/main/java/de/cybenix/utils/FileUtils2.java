/*
 * Static file helpers for listing directory entries by glob pattern, hashing file contents or
 * bytes with SHA-512 into a FileHash, checking path properties, and finding the directory a class
 * was loaded from. The check methods throw the checked FileCheckException with a message that
 * names the absolute path. IO, digest and URI failures are rethrown wrapped in Error.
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

public class FileUtils2 {
    private static final String HASH_ALGORITHM = "SHA-512";

    /**
     * Each pattern is a glob applied to the directory's direct entries only. Results are appended
     * pattern by pattern, so a file that matches two patterns is listed twice, and passing no
     * patterns returns an empty list.
     */
    public static List<Path> listMatching(Path directory, String... patterns) throws IOException {
        List<Path> paths = new ArrayList<>();
        for (String pattern : patterns) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory, pattern)) {
                for (Path path : dirStream) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static FileHash hashFile(Path path) {
        try {
            // The whole file is read into memory before hashing, and a read failure surfaces as an
            // Error rather than a checked exception.
            final byte[] bytes = Files.readAllBytes(path);
            return hashBytes(bytes);
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    public static FileHash hashBytes(byte[] bytes) {
        try {
            // A new MessageDigest is created on every call, so no digest state is shared between
            // calls or threads.
            final MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
            md.update(bytes);
            return new FileHash(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new Error(e);
        }
    }

    public static void checkRegularFile(Path path) throws FileCheckException {
        check(path, Files::isRegularFile,
                "File " + path.toAbsolutePath() + " is not a regular file.");
    }

    public static void checkExists(Path path) throws FileCheckException {
        check(path, Files::exists, "File " + path.toAbsolutePath() + " doesn't exist.");
    }

    public static void checkWritable(Path path) throws FileCheckException {
        check(path, Files::isWritable, "File " + path.toAbsolutePath() + " not writable.");
    }

    public static void checkReadable(Path path) throws FileCheckException {
        check(path, Files::isReadable, "File " + path.toAbsolutePath() + " not readable.");
    }

    public static void checkDirectory(Path path) throws FileCheckException {
        check(path, Files::isDirectory,
                "File " + path.toAbsolutePath() + " is not a directory.");
    }

    /**
     * Each check helper passes a method reference and a prebuilt message here. The message is
     * built even when the test passes.
     */
    public static void check(Path path, Predicate<Path> predicate, String exMessage)
            throws FileCheckException {
        if (!predicate.test(path))
            throw new FileCheckException(exMessage);
    }

    public static Path getLocationDirectory(Class<?> clazz) {
        try {
            // The class's code source location is either the jar file or the classes directory it
            // was loaded from.
            Path jarPath = Paths.get(clazz
                    .getProtectionDomain()
                    .getCodeSource()
                    .getLocation()
                    .toURI());

            // For a jar the parent directory is used. A directory location is returned as it is.
            if (!Files.isDirectory(jarPath))
                jarPath = jarPath.getParent();

            return jarPath.toAbsolutePath();

        } catch (URISyntaxException e) {
            throw new Error(e);
        }
    }
}
