/*
 * Checks each kind of RDF input source against the verifier's rules by visitor double dispatch.
 * Each visit method forwards to the verify overload for that exact source type. File-backed
 * sources (archive entries, plain and compressed files) go to verifier.verifyFile. URL and stream
 * sources are only gated by the verifier's allowUrlDataSources flag. Failures surface as
 * ConfigurationException, and every successful path returns null.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.input.source.ArchiveEntrySource;
import de.cybenix.input.source.CompressedFileSource;
import de.cybenix.input.source.PlainFileSource;
import de.cybenix.input.source.RDFInputVisitor;
import de.cybenix.input.source.StreamRdfSource;
import de.cybenix.input.source.UrlSource;
import de.cybenix.semspect.server.core.error.ConfigurationException;

class DataSourceVerifierVisitor implements RDFInputVisitor {

    /**
     * Shared verifier that supplies both the file check and the allowUrlDataSources flag read by
     * the URL and stream branches.
     */
    final RDFDataSourceVerifier verifier;

    DataSourceVerifierVisitor(RDFDataSourceVerifier verifier) {
        this.verifier = verifier;
    }

    public Void verify(ArchiveEntrySource archiveSource) {
        verifier.verifyFile(archiveSource.getFile());
        return null;
    }

    public Void verify(PlainFileSource plainSource) {
        verifier.verifyFile(plainSource.getFile());
        return null;
    }

    /**
     * A URL source gets no file or reachability check here: it passes as soon as the flag allows
     * URL sources and throws otherwise.
     */
    public Void verify(UrlSource urlSource) {
        if (!verifier.allowUrlDataSources) {
            throw new ConfigurationException("URL as datasource is not supported by the free version. Request a licence for unrestricted usage.");
        }
        return null;
    }

    public Void verify(CompressedFileSource compressedSource) {
        verifier.verifyFile(compressedSource.getFile());
        return null;
    }

    /**
     * Stream sources are gated by the same allowUrlDataSources flag as URLs, so turning that flag
     * off rejects both kinds.
     */
    public Void verify(StreamRdfSource streamSource) {
        // Always fail, if input stream source for url not allowed.
        if (!verifier.allowUrlDataSources) {
            throw new ConfigurationException("InputStream as datasource is not supported by the free version of SemSpect. Request a licence for unrestricted usage.");
        }
        return null;
    }

    @Override
    public Object visit(StreamRdfSource streamSource) {
        return verify(streamSource);
    }

    @Override
    public Object visit(CompressedFileSource compressedSource) {
        return verify(compressedSource);
    }

    @Override
    public Object visit(UrlSource urlSource) {
        return verify(urlSource);
    }

    @Override
    public Object visit(PlainFileSource plainSource) {
        return verify(plainSource);
    }

    @Override
    public Object visit(ArchiveEntrySource archiveSource) {
        return verify(archiveSource);
    }
}
