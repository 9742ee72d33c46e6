package de.cybenix.a.c.dictionary;

/**
 * Defines the compression mode of the object.
 */
public enum EncodingMode {
    /**
    * Stores mapping in plain front coding separated by zero delimiters.
    */
    PLAIN_FRONT_CODING,
    /**
     * Reordering these constants changes their ordinal() values.
     */
    UNCOMPRESSED_STRINGS
}
