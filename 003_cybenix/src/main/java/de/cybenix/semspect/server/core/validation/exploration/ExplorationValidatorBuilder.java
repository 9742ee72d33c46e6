package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.ValidatorChain;
import de.cybenix.semspect.server.core.validation.VerifierBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ExplorationValidatorBuilder extends VerifierBuilder {

    private final ExplorationValidatorFactory factory;
    /**
     * Checks are kept as suppliers, so each runChecks builds fresh validators that read the stores
     * at that moment.
     */
    private final List<Supplier<Validator<SavedExplorationDTO, ? extends SemspectException>>> checks;

    public ExplorationValidatorBuilder(final ExplorationValidatorFactory factory) {
        checks = new ArrayList<>();
        this.factory = factory;
    }

    public ExplorationValidatorBuilder withLabelRequired() {
        return addCheck(factory::labelRequiredValidator);
    }

    public ExplorationValidatorBuilder withIdRequired() {
        return addCheck(factory::idRequiredValidator);
    }

    public ExplorationValidatorBuilder withIdForbidden() {
        return addCheck(factory::idForbiddenValidator);
    }

    /**
     * Ensure that the elements which are contained in a folder differ in their label.
     *
     * @param elementId The id of the element which should be excluded from validation. Might be <code>null</code> .
     * @param folderId  the id of the folder of which the elements are compared.
     */
    public ExplorationValidatorBuilder withElementExcluded(final String elementId, final Identifier folderId) {
        // elementId may be null; singleton then holds null, which excludes only a null entry id.
        return addCheck(() -> factory.subsetValidator(Collections.singleton(elementId), folderId));
    }

    public ExplorationValidatorBuilder withDescendants(final Identifier folderId) {
        // An empty exclusion set compares every exploration in the folder.
        return addCheck(() -> factory.subsetValidator(Collections.emptySet(), folderId));
    }

    /**
     * Ensure that a stored exploration with the exploration's id exists.
     */
    public ExplorationValidatorBuilder withUniqueId() {
        return addCheck(factory::uniqueIdValidator);
    }

    public ExplorationValidatorBuilder withCategories() {
        return addCheck(factory::categoryValidator);
    }

    public ExplorationValidatorBuilder withRelations() {
        return addCheck(factory::relationValidator);
    }

    public ExplorationValidatorBuilder withFilters() {
        return addCheck(factory::filterValidator);
    }

    public ExplorationValidatorBuilder addCheck(Supplier<Validator<SavedExplorationDTO, ? extends SemspectException>> validator) {
        // Checks run in the order they were added and are never removed, so reusing a builder
        // repeats earlier checks.
        checks.add(validator);

        return this;
    }

    @Override
    protected ExplorationValidatorBuilder self() {
        return this;
    }

    /**
     * Not supported; the configured checks are run by {@link #runChecks(SavedExplorationDTO)}.
     */
    @Override
    public ValidatorChain<SavedExplorationDTO> build() {
        throw new UnsupportedOperationException("Build not supported. Use verify instead.");
    }

    /**
     * Run the configured checks, stopping at the first failure.
     *
     * @param exploration The exploration to be stored.
     * @throws SemspectException If a check fails.
     */
    public void runChecks(final SavedExplorationDTO exploration) {


        final List<Validator<SavedExplorationDTO, ? extends SemspectException>> validators =
                this.checks.stream().map(Supplier::get).collect(Collectors.toList());

        // With THROW_ON_FIRST_FAILURE later checks don't run once one fails, so the order of
        // addition decides which error is reported.
        new ValidatorChain<>(validators, FailureMode.THROW_ON_FIRST_FAILURE).verify(exploration);
    }

    @Override
    public void verify2(Object element) {
        runChecks((SavedExplorationDTO) element);
    }

    @Override
    public VerifierBuilder add(Supplier verifier) {
        // The raw Supplier is passed through without a type check; it must supply a Validator for
        // SavedExplorationDTO.
        return addCheck(verifier);
    }
}
