/*
 * Builds caption and description resolvers for a concept. It walks the category graph from the
 * concept down through all its children, records each configured category whose id matches a node,
 * and adds the TOP default at every leaf. Matches lacking the selected attribute are dropped, the
 * rest are ordered by depth then id and kept once per id. Each becomes a
 * PatternDefinitionResolver, cached per regex list in a concurrent map shared by all calls, and
 * they are chained in a CompositeDefinitionResolver, where the first resolver that finds a
 * property wins.
 */
package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Creates caption and description resolvers for concepts from the configured categories.
 */
public class CategoryResolverFactory
{
    /**
     * Keyed by the regex list itself, so attribute resolvers with equal regex lists share one
     * compiled resolver. computeIfAbsent on ConcurrentHashMap runs the compiling function at most
     * once per key, even when first requests arrive concurrently.
     */
    private final Map<List<String>, DefinitionResolver> resolverCache;
    private final List<Category> categories;
    private final CategoryLabeler categoryGraph;
    private final Supplier<AttributeResolver> captionSupplier;
    private final Supplier<AttributeResolver> descriptionSupplier;

    CategoryResolverFactory(List<Category> categories,
                            CategoryLabeler categoryGraph,
                            Supplier<AttributeResolver> captionSupplier,
                            Supplier<AttributeResolver> descriptionSupplier) {

        this.resolverCache = new ConcurrentHashMap<>();
        this.categories = categories;
        this.categoryGraph = categoryGraph;
        this.captionSupplier = captionSupplier;
        this.descriptionSupplier = descriptionSupplier;
    }

    /**
     * Checks the configuration only by logging. Ids other than TOP that the labeler cannot find
     * are reported in a warning, and the factory is still created with the full, unfiltered
     * category list.
     */
    public static CategoryResolverFactory create(final List<Category> categories,
                                                 CategoryLabeler categoryGraph,
                                                 Supplier<AttributeResolver> captionSupplier,
                                                 Supplier<AttributeResolver> descriptionSupplier) {

        // Example: ids [TOP, A, B] where the labeler knows only A gives [B] and one warning.
        final List<String> unknownCategoryIds = categories.stream()
                                                          .map(Category::getId)
                                                          .filter(id -> !Objects.equals(Concept.TOP.asString(), id))
                                                          .filter(id -> categoryGraph.findConcept(ModelFactory.identifierOf(id)).isEmpty())
                                                          .collect(Collectors.toList());
        if (!unknownCategoryIds.isEmpty()) {
            Logger.warn("Unknown category id(s) in category configuration file '{}'. Unknown id(s): '{}'.",
                        CoreSettings.categoryConfigFilePath,
                        unknownCategoryIds);
        }

        return new CategoryResolverFactory(categories, categoryGraph, captionSupplier, descriptionSupplier);
    }

    /**
     * Compiles the regexes of an attribute resolver once and reuses the result. A later resolver
     * with an equal regex list gets the same instance, which buildResolver's distinct() then
     * collapses.
     */
    public DefinitionResolver resolverFor(AttributeResolver resolver) {
        return resolverCache.computeIfAbsent(
                resolver.getRegex(),
                regexList -> {
                    final List<Pattern> patterns = regexList.stream().map(Pattern::compile).collect(Collectors.toList());
                    return new PatternDefinitionResolver(patterns, regexList);
                }
        );
    }

    public DefinitionResolver captionResolver(Concept concept) {
        return buildResolver(concept, Category::getCaption);
    }

    public DefinitionResolver descriptionResolver(Concept concept) {
        return buildResolver(concept, Category::getDescription);
    }

    /**
     * Resolver order follows collectMatching, so categories nearer the concept are asked first and
     * TOP defaults come last among their depth. Because defaultCategory() runs on every call, a
     * missing TOP entry is recreated each time.
     */
    public DefinitionResolver buildResolver(Concept concept, Function<Category, AttributeResolver> selector) {
        final List<Category> matching = collectMatching(concept, defaultCategory(), selector)
                .stream()
                .map(CategoryDepthEntry::getCategory)
                .collect(Collectors.toList());

        final List<AttributeResolver> selectedResolvers = matching.stream()
                                                                  .map(selector)
                                                                  .collect(Collectors.toList());

        // distinct() relies on cached identity and on PatternDefinitionResolver equality by regex
        // strings. It keeps the first occurrence, so the depth order is preserved.
        final List<DefinitionResolver> resolvers = selectedResolvers.stream()
                                                                    .map(this::resolverFor)
                                                                    .distinct()
                                                                    .collect(Collectors.toList());
        return new CompositeDefinitionResolver(resolvers);
    }

    /**
     * Uses the configured TOP category if there is one, otherwise a new one with id TOP, and fills
     * a null caption or description from the suppliers. A configured TOP is changed in place, so
     * its attributes keep the first supplied values on later calls.
     */
    private Category defaultCategory() {
        final Category topCategory = categories.stream()
                                               .filter(category -> category.getId().equals(Concept.TOP.asString()))
                                               .findFirst()
                                               .orElse(new Category().setId(Concept.TOP.asString()));
        if (topCategory.getCaption() == null) {
            topCategory.setCaption(captionSupplier.get());
        }
        if (topCategory.getDescription() == null) {
            topCategory.setDescription(descriptionSupplier.get());
        }
        return topCategory;
    }

    /**
     * Drops entries without the selected attribute, sorts by depth then category id, and keeps the
     * first entry per id, so a category reached at several depths counts only at its shallowest.
     * Example: (B,2),(A,1),(B,1),(TOP,3) becomes A, B, TOP.
     */
    private List<CategoryDepthEntry> collectMatching(Concept concept,
                                                     Category defaultCategory,
                                                     Function<Category, AttributeResolver> selector) {
        final List<CategoryDepthEntry> matching = collectResolvers(concept, 0, List.of(), defaultCategory);
        Logger.debug("Found resolvers for category {}. Resolvers {}.", concept, matching);
        // Ids already kept. The filter that fills this set runs after sorted(), which takes in the
        // whole stream first, so a deeper duplicate can never be kept before a shallower one.
        final Set<String> covered = CollectionUtils.newSet();
        return matching.stream()
                       .filter(entry -> selector.apply(entry.category) != null) // Filter categories without selected resolver
                       .sorted(Comparator.comparingInt(CategoryDepthEntry::getDepth).thenComparing(entry -> entry.getCategory().getId()))
                       .filter(entry -> covered.add(entry.category.getId())) // Exclude already covered categories
                       .collect(Collectors.toList());
    }

    /**
     * Depth-first walk. At each node, the configured categories matching its direct ids are
     * recorded at the current depth. A leaf adds the default one level deeper, and an inner node
     * appends every child's results at depth+1. Following children must end at leaves for the
     * recursion to end.
     */
    private List<CategoryDepthEntry> collectResolvers(Concept concept,
                                                      int depth,
                                                      List<String> path,
                                                      Category defaultCategory) {
        final List<Identifier> ids = directIds(concept, categoryGraph);

        // Each id takes every category with an equal id, and distinct() removes a category reached
        // through two ids. These entries carry the path above the node, which does not include the
        // node itself.
        final List<CategoryDepthEntry> directResolvers = ids.stream()
                                                            .flatMap(id -> categories.stream()
                                                                                     .filter(c -> c.getId()
                                                                                                   .equals(id.asString())))
                                                            .distinct()
                                                            .map(category -> new CategoryDepthEntry(category,
                                                                                                    depth,
                                                                                                    path))
                                                            .collect(Collectors.toList());
        Logger.debug("Found direct resolvers for category {}. Resolvers: {}. Ids {}", concept, directResolvers, ids);
        // Copied so the caller and sibling calls keep their own path. Child entries and the leaf
        // default get this path extended by the current node.
        final List<String> newPath = new ArrayList<>(path);
        newPath.add(concept.getIdentifier().asString());
        // If there are children we go deeper.
        if (categoryGraph.getChildren(concept).isEmpty()) {
            // If there are no children we reached the leaf
            directResolvers.add(new CategoryDepthEntry(defaultCategory, depth + 1, newPath));
            // The default sits at depth+1, for example 3 under a leaf at depth 2, so it sorts
            // after any category found on that leaf. Each leaf adds one, and collectMatching keeps
            // just one TOP.
            return directResolvers;
        } else {
            directResolvers.addAll(categoryGraph.getChildren(concept).stream()
                                                .map(child -> collectResolvers(child, depth + 1, newPath,
                                                                               defaultCategory))
                                                .flatMap(Collection::stream)
                                                .toList());
            return directResolvers;
        }
    }

    /**
     * A new visitor for each node. The node's kind decides whether its ids come from the labeler,
     * are empty, or are its own identifier.
     */
    private List<Identifier> directIds(Concept concept, CategoryLabeler categoryGraph) {
        return concept.accept(new CategoryNodeVisitor(this, categoryGraph));
    }

}
