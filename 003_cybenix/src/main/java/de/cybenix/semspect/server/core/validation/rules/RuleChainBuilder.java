/*
 * Collects rule suppliers through fluent with-methods. On check, it asks each supplier for a new
 * validator and runs them as one ValidatorChain in THROW_ON_FIRST_FAILURE mode, in the order they
 * were added. Each with-method adds exactly the RuleFactory rule named in its body. Go by that
 * factory call when choosing one, not by the method's name. For example, withLabel adds
 * unsetStateRule and withCategoryIds adds unsetNodeIdRule. build always throws, so check is the
 * way to run the collected rules.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.ValidatorChain;
import de.cybenix.semspect.server.core.validation.VerifierBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RuleChainBuilder extends VerifierBuilder<CustomCategoryView, RuleChainBuilder> {
	private final RuleFactory factory;
	/**
	 * Suppliers are stored rather than validators, so each check builds fresh validators. The
	 * factory's stores are therefore read at check time, not when the builder is configured.
	 */
	private final List<Supplier<Validator<CustomCategoryView, ? extends SemspectException>>> rules2 = new ArrayList<>();

	public RuleChainBuilder(RuleFactory factory) {
		this.factory = factory;
	}

	public RuleChainBuilder withCategory(Identifier categoryId) {
		// Only this one id is skipped by the label conflict checks, so an existing category does
		// not clash with its own label. withoutCategories skips none.
		return addRule(() -> factory.categoryRule(Collections.singleton(categoryId)));
	}

	public RuleChainBuilder withoutCategories() {
		return addRule(() -> factory.categoryRule(Collections.emptySet()));
	}

	public RuleChainBuilder withDisabledCategories() {
		return addRule(factory::labelRule);
	}

	public RuleChainBuilder withUnsetState() {
		return addRule(factory::stateRule);
	}

	public RuleChainBuilder withLabel() {
		return addRule(factory::unsetStateRule);
	}

	public RuleChainBuilder withNodeId() {
		return addRule(factory::unsetIdRule);
	}

	public RuleChainBuilder withId() {
		return addRule(factory::idRule);
	}

	public RuleChainBuilder withUniqueLabel() {
		return addRule(factory::uniqueLabelRule);
	}

	public RuleChainBuilder withDependencies() {
		return addRule(factory::dependencyRule);
	}

	public RuleChainBuilder withCycles() {
		return addRule(factory::cycleRule);
	}

	public RuleChainBuilder withReferences() {
		return addRule(factory::dependencyChecker);
	}

	public RuleChainBuilder withDeletion() {
		return addRule(factory::deletionRule);
	}

	public RuleChainBuilder withPredefined() {
		return addRule(factory::predefinedCategoryRule);
	}

	public RuleChainBuilder withCustomDefinition() {
		return addRule(factory::referencedRule);
	}

	public RuleChainBuilder withCategoryIds() {
		return addRule(factory::unsetNodeIdRule);
	}


	@Override
	protected RuleChainBuilder self() {
		return this;
	}

	@Override
	public ValidatorChain<CustomCategoryView> build() {
		// Always throws; callers run the collected rules through check instead.
		throw new UnsupportedOperationException("Build not supported. Use verify instead.");
	}

	public RuleChainBuilder withRelationCheck() {
		return addRule(factory::nodeIdRule);
	}

	/**
	 * Returns this so calls can be chained. Adding the same rule twice keeps both entries, and the
	 * rule then runs twice.
	 */
	public RuleChainBuilder addRule(Supplier<Validator<CustomCategoryView, ? extends SemspectException>> supplier) {
		rules2.add(supplier);
		return this;
	}

	@Override
	public void check(CustomCategoryView value) {
		// Suppliers are evaluated in the order they were added. With none added, the chain
		// receives an empty list.
		List<Validator<CustomCategoryView, ? extends SemspectException>> rules =
				rules2.stream()
						.map(Supplier::get)
						.collect(Collectors.toList());
		new ValidatorChain<>(rules, FailureMode.THROW_ON_FIRST_FAILURE)
				.verify(value);
	}
}
