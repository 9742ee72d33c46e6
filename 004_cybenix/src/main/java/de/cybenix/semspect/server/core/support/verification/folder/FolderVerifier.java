/*
 * Collects the rules a folder must pass as suppliers and builds them into a chain that stops at
 * the first failing rule. Each supplier is kept in this class's own list and is also passed to the
 * superclass's addVerifier. getValue, and build, which just calls it, call every supplier again
 * and wrap the results in a new chain.
 */
package de.cybenix.semspect.server.core.support.verification.folder;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.GenericVerifierChain;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.support.verification.VerifierBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Collects the rules a folder must pass; the first failing rule throws.
 */
public class FolderVerifier extends VerifierBuilder<FolderDTO, FolderVerifier> {

    /**
     * The suppliers in the order they were added; getValue reads only this list.
     */
    private final List<Supplier<Verifier<FolderDTO, ? extends SemspectException>>> suppliers = new ArrayList<>();

    @Override
    protected FolderVerifier self() {
        return this;
    }

    @Override
    public FolderVerifier addVerifier(Supplier<Verifier<FolderDTO, ? extends SemspectException>> verifierSupplier) {
        suppliers.add(verifierSupplier);
        // The superclass also receives the supplier, and its return value is handed back so calls
        // can be chained.
        return super.addVerifier(verifierSupplier);
    }

    /**
     * @return the chain of the rules added so far, created anew from their suppliers.
     */
    @Override
    public GenericVerifierChain<FolderDTO> getValue() {
        // Every supplier is called again on each build, in the order it was added.
        List<Verifier<FolderDTO, ? extends SemspectException>> verifiers = suppliers.stream()
                .map(Supplier::get)
                .collect(Collectors.toList());
        return new GenericVerifierChain<>(verifiers, FailureMode.THROW_ON_FIRST_FAILURE);
    }

    public GenericVerifierChain<FolderDTO> build() {
        return getValue();
    }
}
