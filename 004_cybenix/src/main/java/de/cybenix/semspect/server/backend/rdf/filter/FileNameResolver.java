/*
 * Turns each kind of RDF input source into a short name through the visitor's visit methods, which
 * StorePaths uses to name store directories. File-backed sources (archive, plain and compressed)
 * yield the base name of the file's absolute path, and stream sources yield their id. URL sources
 * yield the host, joined by a hyphen to the base name of the path when there is one. The visit
 * methods return Object, so callers cast the result to String.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.input.source.ArchiveEntrySource;
import de.cybenix.input.source.CompressedFileSource;
import de.cybenix.input.source.PlainFileSource;
import de.cybenix.input.source.RDFInputVisitor;
import de.cybenix.input.source.StreamRdfSource;
import de.cybenix.input.source.UrlSource;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;

class FileNameResolver implements RDFInputVisitor {

	private String nameOfFile(File file) {
		return baseNameOf(file.getAbsolutePath());
	}

	/**
	 * Drops the directory and the last extension, so a file at /data/set.ttl.gz gives set.ttl.
	 */
	private String baseNameOf(String filename) {
		return FilenameUtils.getBaseName(filename);
	}

	public String archiveName(ArchiveEntrySource archiveSource) {
		return nameOfFile(archiveSource.getFile());
	}

	public String plainFileName(PlainFileSource plainSource) {
		return nameOfFile(plainSource.getFile());
	}

	public String compressedFileName(CompressedFileSource compressedSource) {
		return nameOfFile(compressedSource.getFile());
	}

	public String streamName(StreamRdfSource streamSource) {
		return streamSource.getId();
	}

	public String urlName(UrlSource urlSource) {
		String path = urlSource.getUrl().getPath();
		String host = urlSource.getUrl().getHost();
		if (path == null || path.isEmpty()) {
			return host;
		}
		return host + "-" + nameOfFile(Paths.get(path).toFile());
	}

	@Override
	public Object visit(StreamRdfSource rdfInput) {
		return streamName(rdfInput);
	}

	@Override
	public Object visit(CompressedFileSource rdfInput) {
		return compressedFileName(rdfInput);
	}

	@Override
	public Object visit(UrlSource rdfInput) {
		return urlName(rdfInput);
	}

	@Override
	public Object visit(PlainFileSource rdfInput) {
		return plainFileName(rdfInput);
	}

	@Override
	public Object visit(ArchiveEntrySource rdfInput) {
		return archiveName(rdfInput);
	}
}
