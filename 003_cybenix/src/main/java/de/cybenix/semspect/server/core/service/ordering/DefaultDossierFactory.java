/*
 * Builds dossier specs from a category clause, choosing between a filtered label dossier and a
 * property dossier. The label category is picked by the selector, and its primary and secondary
 * properties from the definition store become the displayed properties. Category keys are turned
 * into definitions by the converter, which sorts them. Extra property flags are reduced to two
 * booleans, for whether the caller asked for object ids and for predecessor counts.
 */
package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.dossierspec.FilteredDossierSpec;
import de.cybenix.semspect.server.core.model.spec.LabelDossierSpec;
import de.cybenix.semspect.server.core.model.dossierspec.SimpleDossierSpec;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFactory;
import de.cybenix.utils.collections.ArrayUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultDossierFactory implements DossierFactory {

    private final DossierCategoryConverter categoryConverter;
    private final Store definitions;
    private final LabelCategorySelector selector;
    private final Sorter sorter;
    private final CategoryGraph labelResolver;

    /**
     * Wires the default converter, selector and sorter around one store. With these defaults, the
     * label category is the smallest clause category in natural order.
     */
    public static DossierFactory create(Store definitions, CategoryGraph labelResolver) {
        return new DefaultDossierFactory(new DefaultDossierCategoryConverter(definitions), definitions, LabelCategorySelector.DEFAULT, Sorter.DEFAULT, labelResolver);
    }

    public LabelDossierSpec create(CategoryClause clause, DefinitionFilter filter, String... extraProperties) {
        // Copied into a set so that duplicate clause categories collapse before the label category
        // is chosen.
        Set<Category2> categories = new HashSet<>(clause.getCategories());
        // With the default selector, an empty clause throws NoCategoryException here, before any
        // closure is resolved.
        CategoryDefinition labelCategory = definitions.getDefinition(this.selector.selectLabelCategory(categories));
        // A second copy is taken because it is widened below. The stream is collected to a set
        // before addAll runs, so the set is not changed while it is being streamed.
        Set<Category2> allCategories = new HashSet<>(clause.getCategories());
        // extend the clause categories by their closure in the category graph
        allCategories.addAll(allCategories.stream()
                .map(category -> labelResolver.resolve(category, ClosureFactory.falseFilteredClosure(labelResolver)))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet()));

        // Holds the clause categories plus every category reached through the graph closure, in
        // sorted order. For example, clause {B} with closure {A} gives definitions [A, B].
        List<CategoryDefinition> categories1 = this.categoryConverter.toCategories(allCategories);
        return new FilteredDossierSpec(
                categories1, filter,
                this.definitions.getPrimaryProperty(labelCategory).getProperty(),
                this.definitions.getSecondaryProperty(labelCategory).getProperty(),
                ArrayUtils.contains(extraProperties, OBJECT_ID_KEY),
                ArrayUtils.contains(extraProperties, PREDECESSOR_COUNT_KEY),
                this.definitions
        );
    }

    /**
     * Unlike the filtered create, this one uses the caller's selection as given, without widening
     * it by the category graph closure.
     */
    public DossierSpec<?> create(CategoryClause clause, Collection<Category2> selection, String... extraProperties) {
        List<CategoryDefinition> categories = this.categoryConverter.toCategories(selection);
        // The test uses reference identity, so only the shared EMPTY constant selects the property
        // dossier; any other clause, even one with no categories, takes the label branch.
        if (clause == CategoryClause.EMPTY) {
            // property dossier
            List<CategoryDefinition> categoriesOrdered = sorter.order(selection).stream().map(definitions::getDefinition).collect(Collectors.toList());
            return new SimpleDossierSpec(categories,
                    categoriesOrdered.stream().map(definitions::getPrimaryProperty).map(PropertyDefinition::getProperty).distinct().collect(Collectors.toList()),
                    categoriesOrdered.stream().map(definitions::getSecondaryProperty).map(PropertyDefinition::getProperty).distinct().collect(Collectors.toList()),
                    ArrayUtils.contains(extraProperties, OBJECT_ID_KEY),
                    ArrayUtils.contains(extraProperties, PREDECESSOR_COUNT_KEY),
                    this.definitions
            );
        }

        // label dossier
        CategoryDefinition labelCategory = this.definitions.getDefinition(this.selector.selectLabelCategory(clause.getCategories()));
        // The label category comes from the clause, not the selection. Every definition is
        // accepted, because no filter parameter exists on this path.
        return new FilteredDossierSpec(categories, DefinitionFilter.acceptAll,
                this.definitions.getPrimaryProperty(labelCategory).getProperty(),
                definitions.getSecondaryProperty(labelCategory).getProperty(),
                ArrayUtils.contains(extraProperties, OBJECT_ID_KEY),
                ArrayUtils.contains(extraProperties, PREDECESSOR_COUNT_KEY),
                definitions);
    }
}
