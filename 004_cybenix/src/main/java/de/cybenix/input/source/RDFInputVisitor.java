package de.cybenix.input.source;

/**
 * Visitor used to implement specific handling for different {@link RDFInput} implementations.
 */
public interface RDFInputVisitor<T> {

  T visit(ArchiveEntrySource archiveEntrySource);

  T visit(CompressedFileSource compressedFileSource);

  T visit(PlainFileSource plainFileSource);

  T visit(UrlSource urlSource);

  T visit(StreamRdfSource streamRdfSource);
}
