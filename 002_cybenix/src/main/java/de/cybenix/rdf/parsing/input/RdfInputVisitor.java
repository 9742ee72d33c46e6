package de.cybenix.rdf.parsing.input;

/**
 * Visitor for RDF sources.
 *
 * @param <T> the return type of the visitor methods
 */
public interface RdfInputVisitor<T> {
    /**
     * One method per concrete RdfInput subclass, each dispatched from its accept.
     */
    T visitArchiveEntry(ArchiveEntryInput inputSource);
    T visitPlainFile(PlainFileInput inputSource);
    T visitUrl(UrlInput inputSource);
    T visitCompressedFile(CompressedFileInput compressedFileInput);
}
