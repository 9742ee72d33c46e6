package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.DuplicateCustomCategoryException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.support.finder.FinderFactory;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Creates the duplicate check for the custom category.
 */
public class DuplicateCheck implements Verifier {

    /**
     * Stored and new definitions are both compared as node graphs, not by id or label.
     */
    private static final Function<CategoryDefinition, Node2> toQuery =
            CategoryDefinition::toCategory;
    final Supplier<Collection<CategoryDefinition>> existing;

    /**
     * Constructor for the duplicate check of the graph elements.
     * @param existing Contains existing graph nodes which the currently inserted node gets
     *                 compared against.
     */
    public DuplicateCheck(Supplier<Collection<CategoryDefinition>> existing) {
        this.existing = existing;
    }

    /**
     * Checks if an equal category already exists.
     *
     * @param category {@link CategoryDefinition}, that is being checked for a duplicate.
     */
    public void check(CategoryDefinition category) {
        // The stored definitions are fetched anew on each check. The first structurally equal one
        // is reported.
        Optional<CategoryDefinition> match =
                FinderFactory.create(new CategoryEqualityPredicate(), toQuery, toQuery)
                        .findFirst(existing.get(), category);
        if (match.isPresent()) {
            throw new DuplicateCustomCategoryException(match.get());
        }
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        // Anything other than a CategoryDefinition fails with ClassCastException.
        check((CategoryDefinition) object);
    }
}
