package de.cybenix.a.c.dictionary;

/**
 * How the terms of a dictionary section are stored.
 */
public enum EncodingMode {
    PLAIN_FRONT_CODING,
    UNCOMPRESSED_STRINGS
}
