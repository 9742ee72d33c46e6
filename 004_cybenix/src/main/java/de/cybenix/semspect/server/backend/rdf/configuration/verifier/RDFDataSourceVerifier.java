/*
 * Checks every RDF input from a supplier by letting each input accept a DataSourceVerifierVisitor,
 * which receives this verifier. The supplier is called anew on each verify call. Whether URL data
 * sources are allowed is read from the license allowance "datasourceUrl" when the verifier is
 * created. verifyFile runs its file validators in order.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.input.source.RDFInput;
import de.cybenix.input.source.RDFInputVisitor;
import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.ExecutablePathValidator;
import de.cybenix.semspect.server.core.validation.NotNullValidator;
import de.cybenix.semspect.server.core.validation.WritablePathValidator;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class RDFDataSourceVerifier implements Check {

    private final Supplier<? extends Collection<RDFInput>> rdfDataSourceObjects;
    /**
     * Package-private, so code in this package, including the visitor, can read it.
     */
    final boolean allowUrlDataSources;

    RDFDataSourceVerifier(Supplier<? extends Collection<RDFInput>> rdfDataSourceObjects, boolean allowUrlDataSources) {
        this.rdfDataSourceObjects = rdfDataSourceObjects;
        this.allowUrlDataSources = allowUrlDataSources;
    }

    /**
     * The license allowance is looked up once here; a change after creation does not affect this
     * verifier.
     */
    public static RDFDataSourceVerifier create(Supplier<? extends Collection<RDFInput>> rdfDataSourceObjects) {
        return new RDFDataSourceVerifier(
            rdfDataSourceObjects,
            ContextRegistry.getInstance().getOrCreateSemSpect().getLicenseCheck().getAllowance("datasourceUrl").isAllowed()
        );
    }

    @Override
    public void verify() {
        // A fresh visitor is built for each input.
        for (var i : this.rdfDataSourceObjects.get()) {
            i.accept(verifyRDFDataSource());
        }
    }

    private RDFInputVisitor<Void> verifyRDFDataSource() {
        return new DataSourceVerifierVisitor(this);
    }

    final void verifyFile(File file) {
        // Checks run in order, and the first failure throws, so a null file stops before the path
        // checks. The path checks take a Path: the file must exist and be readable.
        final Path path = file == null ? null : file.toPath();
        for (final var check : List.of(
            new NotNullValidator(file),
            new ExecutablePathValidator(path),
            new WritablePathValidator(path)
        )) {
            check.verify();
        }
    }
}
