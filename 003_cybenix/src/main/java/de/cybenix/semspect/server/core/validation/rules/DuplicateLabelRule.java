/*
 * Rejects a view whose resolved definition matches the definition of another candidate view. The
 * match is made with Duplicates using a LinkKey. On a match it throws
 * DuplicateCustomCategoryException naming the matching view.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.DuplicateCustomCategoryException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.logic.matching.Duplicates;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.node.Node2;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class DuplicateLabelRule implements Validator<CustomCategoryView, SemspectException> {

	/**
	 * The same extractor is used for the candidates and for the checked view, so both sides are
	 * compared by their resolved definitions.
	 */
	private static final Function<CustomCategoryView, Node2> relationOf =
			CustomCategoryView::resolveDefinition;
	/**
	 * The supplier is called on each verify, so the candidates reflect the source at check time.
	 */
	final Supplier<Collection<CustomCategoryView>> candidatesSupplier;

	public DuplicateLabelRule(Supplier<Collection<CustomCategoryView>> candidatesSupplier) {
		this.candidatesSupplier = candidatesSupplier;
	}

	public void verify(CustomCategoryView value) {
		Optional<CustomCategoryView> conflict = Duplicates.of(new LinkKey(),
				relationOf, relationOf)
				.find(candidatesSupplier.get(), value);

		if (conflict.isPresent()) {
			throw new DuplicateCustomCategoryException(conflict.get());
		}
	}
}
