/*
 * Adapts each kind of RDF input to the file checks of the RDFDataSourceVerifier it was built with.
 * Compressed files, plain files and archive entries all hand their file to verifyFile, so they get
 * the exists, file and readable checks. URL inputs pass without any check, and every handler
 * returns null because the visitor yields Void.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.rdf.parsing.input.ArchiveEntryInput;
import de.cybenix.rdf.parsing.input.CompressedFileInput;
import de.cybenix.rdf.parsing.input.PlainFileInput;
import de.cybenix.rdf.parsing.input.RdfInputVisitor;
import de.cybenix.rdf.parsing.input.UrlInput;

class RDFDataSourceVisitor implements RdfInputVisitor<Void> {

    final RDFDataSourceVerifier verifier;

    RDFDataSourceVisitor(RDFDataSourceVerifier verifier) {
        this.verifier = verifier;
    }


    @Override
    public Void handleCompressedFile(CompressedFileInput obj) {
        verifier.verifyFile(obj.getFile());
        return null;
    }

    @Override
    public Void handleUrl(UrlInput obj) {
        return null;
    }

    @Override
    public Void handlePlainFile(PlainFileInput obj) {
        verifier.verifyFile(obj.getFile());
        return null;
    }

    @Override
    public Void handleArchiveEntry(ArchiveEntryInput obj) {
        verifier.verifyFile(obj.getFile());
        return null;
    }
}
