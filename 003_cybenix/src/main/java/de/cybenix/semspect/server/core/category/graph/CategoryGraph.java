/*
 * Defines a category graph that combines a cache, a scoped repository, a transitive closure and an
 * entity repository of Category2. Its default queries are built from categories() and the
 * inherited closure operations. Implementations store per-category boolean flags and custom views
 * keyed by Key. All three scope hooks (scoped, withScope, withContext) route to forModel, so an
 * implementation only has to supply forModel to get a context-bound graph.
 */
package de.cybenix.semspect.server.core.category.graph;

import de.cybenix.semspect.server.core.category.Cache;
import de.cybenix.semspect.server.core.registry.EntityRepository;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.ScopedRepository;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFactory;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFilter;
import de.cybenix.semspect.server.core.service.registry.closure.TransitiveClosure;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.utils.cast.Castable;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface CategoryGraph extends
        Cache,
        ScopedRepository<Category2>,
        TransitiveClosure<Category2>,
        EntityRepository<Category2>,
        Castable
{
    /**
     * Runs reachableFrom over the whole category set, so the result is only as narrow as the given
     * filter makes it.
     */
    default Set<Category2> filterCategories(ClosureFilter<Category2> closureFilter) {
        return reachableFrom(categories(), closureFilter);
    }

    default Set<Category2> minimalCategories() {
        return roots(categories());
    }

    /**
     * Builds a hierarchy closure filter bound to this graph and applies it through
     * filterCategories.
     */
    default Set<Category2> rootCategories() {
        ClosureFilter<Category2> closureFilter =
                ClosureFactory.hierarchyClosure(this);
        return filterCategories(closureFilter);
    }

    /**
     * Lazy stream: categories() is read once a terminal operation runs, and each uncategorized
     * category becomes its entity key.
     */
    default Stream<Key> entries() {
        return categories()
                .stream()
                .filter(Category2::isUncategorized)
                .map(Category2::asEntity);
    }

    /**
     * Keeps an input category unless one of its descendants, found through the null-filtered
     * closure, is also in the input. For example, with input {A, B}, B below A and no path from B
     * back to A, A is dropped and B kept. Descendants are recomputed for every pair, so the cost
     * grows with input size times descendant count.
     */
    default Set<Category2> removeRedundant(Set<Category2> input) {
        return input
                .stream()
                .filter(current -> descendants(current, ClosureFactory.nullFilteredClosure(this))
                        .stream()
                        .noneMatch(descendant -> {
                            // A descendant outside the input never makes the current category
                            // redundant.
                            if (!input.contains(descendant)) {
                                return false;
                            }
                            // check for cycles
                            if (!descendants(descendant, ClosureFactory.nullFilteredClosure(this)).contains(current)) {
                                return true;
                            }
                            return false;
                        }))
                .collect(Collectors.toSet());
    }

    boolean getMarked(Category2 category);

    void setMarked(Category2 category, boolean value);

    boolean getPruned(Category2 category);

    void setPruned(Category2 category, boolean value);

    boolean getInherited(Category2 category);

    void setInherited(Category2 category, boolean value);

    boolean getLocked(Category2 category);

    void setLocked(Category2 category, boolean value);

    boolean getClosed(Category2 category);

    void setClosed(Category2 category, boolean value);

    CustomCategoryView getEntry(Key key);

    void setEntry(Key entryKey, CustomCategoryView value);

    /**
     * The scope overrides below all return this context-bound graph.
     */
    CategoryGraph forModel(Text context);

    @Override
    default ScopedRepository scoped(Text context) {
        return forModel(context);
    }

    @Override
    default LabelFormatter withScope(Text context) {
        return forModel(context);
    }

    @Override
    default ValueIndex withContext(Text context) {
        return forModel(context);
    }
}
