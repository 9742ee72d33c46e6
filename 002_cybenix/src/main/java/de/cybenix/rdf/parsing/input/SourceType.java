/*
 * Encoding kinds that RdfInputs.detectSourceType picks by sampling a stream.
 */
package de.cybenix.rdf.parsing.input;

public enum SourceType {
    UNCOMPRESSED_FILE,
    COMPRESSED_FILE,
    ARCHIVE
}
