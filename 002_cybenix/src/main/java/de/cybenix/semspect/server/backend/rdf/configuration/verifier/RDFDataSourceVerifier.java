package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.rdf.parsing.input.RdfInputVisitor;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.ExistsVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.FileVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.ReadableVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.Verifier;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * Checks every RDF input the supplier returns. The supplier is read on each call to verify, so it
 * sees the inputs as they are at verification time.
 */
public class RDFDataSourceVerifier implements Verifier {

    private final Supplier<? extends Collection<RdfInput>> rdfDataSourceObjects;

    public RDFDataSourceVerifier(Supplier<? extends Collection<RdfInput>> rdfDataSourceObjects) {
        this.rdfDataSourceObjects = rdfDataSourceObjects;
    }

    @Override
    public void verify() {
        for (var obj : rdfDataSourceObjects.get()) {
            obj.accept(verifyRDFDataSource());
        }
    }

    private RdfInputVisitor<Void> verifyRDFDataSource() {
        return new RDFDataSourceVisitor(this);
    }

    /**
     * Runs the exists, file and readable checks in this order. A check that throws ends the loop,
     * so a missing file is reported as missing rather than as unreadable.
     */
    final void verifyFile(File file) {
        for (var verifier : List.of(new ExistsVerifier(file), new FileVerifier(file),new ReadableVerifier(file))) {
            verifier.verify();
        }
    }
}
