package de.cybenix.shortening;

import java.nio.file.Path;

/**
 * Settings of IRI shortening: IRIs of at least the threshold length are replaced by the scheme
 * followed by a digest, and their full form is kept in the store file.
 */
public class ShorteningConfig {

    private final int iriShorteningThresholdLength;
    private final Path directory;
    private final String scheme;

    public ShorteningConfig(int iriShorteningThresholdLength, Path directory, String scheme) {
        this.iriShorteningThresholdLength = iriShorteningThresholdLength;
        this.directory = directory;
        this.scheme = scheme;
    }

    public int getIriShorteningThresholdLength() {
        return iriShorteningThresholdLength;
    }

    /**
     * The file that keeps the full form of each shortened IRI.
     */
    public Path getDirectory() {
        return directory;
    }

    public String getScheme() {
        return scheme;
    }
}
