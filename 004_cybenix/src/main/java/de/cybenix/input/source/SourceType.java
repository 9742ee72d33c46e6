package de.cybenix.input.source;

/**
 * Enum for different types of RDF-sources such as uncompressed files
 */
public enum SourceType {
  /**
   * A plain, uncompressed file
   */
  UNCOMPRESSED_FILE,

  /**
   * A single compressed file
   */
  COMPRESSED_FILE,

  /**
   * An archive with multiple files inside
   */
  ARCHIVE,

}
