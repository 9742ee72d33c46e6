/*
 * Visitor that gives each RDF input source a modification time in milliseconds, which StorePaths
 * sums into store directory names. File-backed sources report File.lastModified, which is 0 when
 * the file is missing or unreadable. Stream and URL sources always report 0 and so leave the sum
 * unchanged. Results come back as Object and are cast to Long by the caller.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.input.source.ArchiveEntrySource;
import de.cybenix.input.source.CompressedFileSource;
import de.cybenix.input.source.PlainFileSource;
import de.cybenix.input.source.RDFInputVisitor;
import de.cybenix.input.source.StreamRdfSource;
import de.cybenix.input.source.UrlSource;

import java.io.File;

class LastModifiedResolver implements RDFInputVisitor {

	/**
	 * Boxed so the visit methods can return it as Object.
	 */
	private Long modificationTimeOf(File file) {
		return file.lastModified();
	}

	public Long archiveModificationTime(ArchiveEntrySource archiveSource) {
		return modificationTimeOf(archiveSource.getFile());
	}

	public Long plainFileModificationTime(PlainFileSource plainSource) {
		return modificationTimeOf(plainSource.getFile());
	}

	public Long compressedFileModificationTime(CompressedFileSource compressedSource) {
		return modificationTimeOf(compressedSource.getFile());
	}

	public Long streamModificationTime(StreamRdfSource streamSource) {
		return 0L;
	}

	public Long urlModificationTime(UrlSource urlSource) {
		return 0L;
	}

	@Override
	public Object visit(StreamRdfSource rdfInput) {
		return streamModificationTime(rdfInput);
	}

	@Override
	public Object visit(CompressedFileSource rdfInput) {
		return compressedFileModificationTime(rdfInput);
	}

	@Override
	public Object visit(UrlSource rdfInput) {
		return urlModificationTime(rdfInput);
	}

	@Override
	public Object visit(PlainFileSource rdfInput) {
		return plainFileModificationTime(rdfInput);
	}

	@Override
	public Object visit(ArchiveEntrySource rdfInput) {
		return archiveModificationTime(rdfInput);
	}
}
