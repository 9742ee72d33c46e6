/*
 * Turns a stream of per-category-set object counts into a set of histograms. The counts are first
 * summed per single category. Then a main histogram over the root categories, an optional custom
 * histogram over categorized concepts, and one histogram per relation facet found among the
 * counted categories are added in that order. Each histogram is filled by a HistogramTreeBuilder
 * given this mapper, the summed counts, an inclusion predicate and a child function, and each one
 * defaults to ordering by count.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Resource2;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO$ORDERING;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramItemDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.summary.CategoryCount;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;
import de.cybenix.utils.pair.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.factory.Sets;

public class HistogramMapper implements StreamMapper<Stream<CategoryCount>, HistogramsDTO>
{
    final CategoryLabeler categoryLabeler;
    private final FacetIndex relations;
    private final String label;
    private final String customLabel;
    private final CategoryIndex uriResolver;

    HistogramMapper(CategoryLabeler categoryLabeler, FacetIndex relations, String label, String customLabel,
            CategoryIndex uriResolver)
    {
        this.categoryLabeler = categoryLabeler;
        this.relations = relations;
        this.label = label;
        this.customLabel = customLabel;
        this.uriResolver = uriResolver;
    }

    public HistogramsDTO buildHistograms(Stream<CategoryCount> counted)
    {
        // These roots, matched by the root filter, seed both category histograms.
        Set<Concept> roots = categoryLabeler.findCategories(FilterFactory.forRoot(categoryLabeler));
        HistogramsDTO histograms = new HistogramsDTO();
        // Without any root categories the result is empty and the input stream is never consumed.
        if(categoryLabeler.rootCategories().isEmpty())
        {
            return histograms;
        }

        Map<Concept, Long> counts = countByCategory(counted);

        if(!roots.isEmpty())
        {
            histograms.add(buildHistogram(roots, counts));

            // The custom histogram is added only when at least one counted category reports
            // isCategorized.
            if(counts.keySet().stream().anyMatch(Concept::isCategorized))
            {
                histograms.add(buildCustomHistogram(roots, counts));
            }
        }

        // One histogram per facet of any counted concept that has a value in the facet index, with
        // duplicates removed and facets taken in natural order.
        counts.keySet().stream()
                .filter(relations::hasValue)
                .map(relations::getFacetsOf)
                .flatMap(Collection::stream)
                .distinct()
                .sorted()
                .map(r -> buildRelationHistogram(r, counts))
                .forEach(histograms::add);

        return histograms;
    }

    private HistogramDTO buildHistogram(Set<Concept> roots, Map<Concept, Long> counts)
    {
        // The main histogram keeps concepts that are neither compositions nor excluded, and
        // descends through children chosen by the root filter.
        return new HistogramTreeBuilder(this, counts,
                x -> !categoryLabeler.isComposition(x) && !categoryLabeler.isExcluded(x),
                v -> categoryLabeler.getFilteredChildren(v, FilterFactory.forRoot(categoryLabeler)))
                .fill(roots)
                .setLabel(label)
                .setDefaultOrdering(HistogramDTO$ORDERING.COUNT);
    }

    private HistogramDTO buildCustomHistogram(Set<Concept> roots, Map<Concept, Long> counts)
    {
        // The custom histogram keeps only categorized concepts and descends through children
        // chosen by forRootIgnoring.
        return new HistogramTreeBuilder(this, counts,
                Concept::isCategorized,
                v -> categoryLabeler.getFilteredChildren(v, FilterFactory.forRootIgnoring(categoryLabeler)))
                .fill(roots)
                .setLabel(customLabel)
                .setDefaultOrdering(HistogramDTO$ORDERING.COUNT);
    }

    private HistogramDTO buildRelationHistogram(Resource2 r, Map<Concept, Long> counts)
    {
        // Example: if the relation's values are A, B and C and A is an ancestor of B, the roots
        // are A and C; the predicate keeps only the relation's values, and the child function is
        // getDescendants.
        Set<Concept> relObj = relations.getValuesOf(r);
        // only the topmost values of the relation become roots of the histogram
        Set<Concept> filtered = relObj.stream()
                .filter(c -> Sets.intersect(categoryLabeler.getAncestors(c), relObj).isEmpty())
                .collect(Collectors.toSet());
        return new HistogramTreeBuilder(this, counts,
                relObj::contains,
                categoryLabeler::getDescendants)
                .fill(filtered)
                .setLabel(r.asString())
                .setDefaultOrdering(HistogramDTO$ORDERING.COUNT);
    }

    /**
     * Each summary's categories are expanded through the category index, and its count is then
     * added to every resulting category. Example: {A,B} with 3 and {B} with 2 give A=3 and B=5
     * when expansion adds nothing.
     */
    private Map<Concept, Long> countByCategory(Stream<CategoryCount> counted)
    {
        return counted.map(summary -> CategoryCount.of(uriResolver.expandCategories(summary.getCategories()),
                summary.getCount()))
                .flatMap(summary -> summary.getCategories().stream()
                        .map(cat -> new Pair<>(cat, summary.getCount())))
                .collect(Collectors.groupingBy(Pair::key, Collectors.summingLong(Pair::value)));
    }

    /**
     * Numbers the items of each list 0, 1, 2 and so on in list order, restarting at 0 in every
     * sublist. Example: [X[Y,Z], W] gives X=0, Y=0, Z=1, W=1.
     */
    void assignOrder(List<HistogramItemDTO> items)
    {
        AtomicInteger counter = new AtomicInteger();
        for(HistogramItemDTO item : items)
        {
            item.setLexicographicOrder(counter.getAndIncrement());
            assignOrder(item.getSubItems());
        }
    }

    @Override
    public HistogramsDTO apply(Stream<CategoryCount> counted)
    {
        return buildHistograms(counted);
    }
}
