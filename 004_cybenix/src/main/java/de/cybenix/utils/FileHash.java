package de.cybenix.utils;

import java.util.Arrays;

/**
 * The digest of a file's content, as computed by {@link FileUtils2#hashBytes(byte[])}.
 */
public final class FileHash {
    private final byte[] digest;

    public FileHash(byte[] digest) {
        this.digest = digest.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileHash && Arrays.equals(digest, ((FileHash) o).digest);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(digest);
    }
}
