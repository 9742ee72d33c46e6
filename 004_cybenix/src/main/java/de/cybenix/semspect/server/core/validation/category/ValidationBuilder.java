package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.GenericVerifierChain;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.support.verification.VerifierBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Builder for the validation of categories.
 */
public class ValidationBuilder
        extends VerifierBuilder<CategoryDefinition, ValidationBuilder> {

    /**
     * Suppliers are stored instead of verifiers, so each check call builds new verifier instances.
     * Checks run in the order they were added.
     */
    private final ValidatorFactory factory;
    private final List<Supplier<Verifier<CategoryDefinition, ? extends SemspectException>>>
            suppliers = new ArrayList<>();

    /**
     * Constructor for {@link ValidationBuilder}.
     * @param factory Validation factory for creating the validation checks.
     */
    public ValidationBuilder(ValidatorFactory factory) {
        this.factory = factory;
    }

    /**
     * Execute the category check on the {@link CategoryDefinition}
     * @param invalid Id which is excluded from the category check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withCategory(Identifier invalid) {
        // Categories with this one id are left out of the label comparison, so they never count as
        // a conflict.
        return addCheck(() -> factory.categoryCheck(Collections.singleton(invalid)));
    }

    /**
     * Executes the category check without excluded ids.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withEmptyCategorySet() {
        // No id is excluded, so the label is compared against every candidate category.
        return addCheck(() -> factory.categoryCheck(Collections.emptySet()));
    }

    /**
     * Executes the label required check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withLabelRequired() {
        return addCheck(factory::labelRequired);
    }

    /**
     * Executes the state required check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withStateRequired() {
        return addCheck(factory::stateRequired);
    }

    /**
     * Executes the state forbidden check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withStateForbidden() {
        return addCheck(factory::stateForbidden);
    }

    /**
     * Executes the id forbidden check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withIdForbidden() {
        return addCheck(factory::idForbidden);
    }

    /**
     * Executes the id required check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withIdRequired() {
        return addCheck(factory::idRequired);
    }

    /**
     * Executes the duplicate check on the {@link CategoryDefinition}.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withParentRequired() {
        // Adds the duplicate check. Structurally equal definitions are rejected here; labels are
        // not compared.
        return addCheck(factory::duplicateCheck);
    }

    /**
     * Executes the reference check on the {@link CategoryDefinition}.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withParentForbidden() {
        // Adds the check that walks the category graph and looks up each referenced custom
        // category.
        return addCheck(factory::referenceCheck);
    }

    /**
     * Executes the category cycle check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withRelationCheck() {
        // Adds the cycle check.
        return addCheck(factory::cycleCheck);
    }

    /**
     * Executes the dependency check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withElementCheck() {
        // Adds the dependency check.
        return addCheck(factory::dependencyCheck);
    }

    /**
     * Executes the custom category delete check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withNodeCheck() {
        // Adds the custom category delete check.
        return addCheck(factory::deleteCheck);
    }

    /**
     * Executes the predefined category check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withNodeForbidden() {
        // Adds the check that rejects a custom category that is only a single predefined concept.
        return addCheck(factory::predefinedCheck);
    }

    /**
     * Executes the in-use check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withCycleCheck() {
        // Adds the check that rejects a node type containing a top concept.
        return addCheck(factory::inUseCheck);
    }

    /**
     * Executes the node id required check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withNodeIdRequired() {
        return addCheck(factory::nodeIdRequired);
    }

    /**
     * Executes the node id forbidden check.
     * @return Builder for validation checks.
     */
    public ValidationBuilder withNodeIdForbidden() {
        return addCheck(factory::nodeIdForbidden);
    }

    /**
     * Adds checks to the suppliers list.
     * @param supplier Validator supplier.
     * @return Builder for validation checks.
     */
    public ValidationBuilder addCheck(
            Supplier<Verifier<CategoryDefinition, ? extends SemspectException>> supplier) {
        // Nothing is deduplicated. Adding the same check twice makes it run twice.
        suppliers.add(supplier);
        return this;
    }

    /**
     * Supports method chaining.
     * @return Builder for validation checks.
     */
    @Override
    protected ValidationBuilder self() {
        return this;
    }

    /**
     * Callers must use check or verify, so a verifier chain built from this builder is never
     * reused across calls.
     */
    @Override
    public GenericVerifierChain<CategoryDefinition> getValue() {
        throw new UnsupportedOperationException(
                "Build not supported. Use verify instead."
        );
    }

    /**
     * Executes all defined checks by applying the list of suppliers.
     * @param category The category that is being validated.
     */
    public void check(CategoryDefinition category) {
        // Suppliers are invoked anew on every call. Verifiers are created here, not when the
        // builder is configured.
        List<Verifier<CategoryDefinition, ? extends SemspectException>> verifiers =
                suppliers.stream()
                        .map(Supplier::get)
                        .collect(Collectors.toList());
        // With THROW_ON_FIRST_FAILURE, the order of the with calls decides which error a request
        // gets when several checks would fail.
        GenericVerifierChain<CategoryDefinition> checks =
                new GenericVerifierChain<>(
                        verifiers,
                        FailureMode.THROW_ON_FIRST_FAILURE
                );
        checks.verify(category);
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(CategoryDefinition object) {
        check(object);
    }
}
