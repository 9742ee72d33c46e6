/*
 * Builds resolvers that pick which property definition supplies a category's caption or
 * description. The configured Category entries hold regex lists for each attribute. For a
 * Category2, collectResolvers walks the category graph upward, gathers the configured entries for
 * each category's direct targets, and closes each branch with the TOP default. sortedResolvers
 * keeps the nearest entry for each id, get turns each regex list into a cached PatternResolver,
 * and the result is a ResolverChain that tries the nearest entry first.
 */
package de.cybenix.semspect.server.core.util.resolver;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.utils.collections.CollectionUtils;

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

public class CategoryResolvers {

    private final List<Category> categories;
    private final CategoryGraph categoryStore;
    private final Supplier<AttributeResolver> captionSupplier;
    private final Supplier<AttributeResolver> descriptionSupplier;

    /**
     * Keyed by regex list, so entries with equal lists share one PatternResolver;
     * ConcurrentHashMap lets get run from several threads.
     */
    private final Map<List<String>, Resolver> cache = new ConcurrentHashMap<>();

    CategoryResolvers(List<Category> categories, CategoryGraph categoryStore, Supplier<AttributeResolver> captionSupplier, Supplier<AttributeResolver> descriptionSupplier) {
        this.categories = categories;
        this.categoryStore = categoryStore;
        this.captionSupplier = captionSupplier;
        this.descriptionSupplier = descriptionSupplier;
    }

    public static CategoryResolvers of(List<Category> categories, CategoryGraph categoryStore, Supplier<AttributeResolver> captionSupplier, Supplier<AttributeResolver> descriptionSupplier) {
        // Configured ids that are not in the category graph only cause a warning, and construction
        // goes on anyway; TOP is excluded from the check.
        var unknownIds = categories.stream().map(Category::getId)
                .filter(id -> !Objects.equals(Category2.TOP.asString(), id))
                .filter(id -> !categoryStore.containsId(id))
                .collect(Collectors.toList());
        if (!unknownIds.isEmpty()) {
            Logger.warn("Unknown category id(s) in category configuration file '{}'. Unknown id(s): '{}'.", CoreSettings.categoryConfigFilePath, unknownIds);
        }
        return new CategoryResolvers(categories, categoryStore, captionSupplier, descriptionSupplier);
    }

    public Resolver get(AttributeResolver resolver) {
        // Each distinct regex list is compiled once. An invalid regex throws
        // PatternSyntaxException out of computeIfAbsent, and nothing is cached for it.
        return cache.computeIfAbsent(resolver.getRegex(), regexes -> {
            var patterns = regexes.stream()
                    .map(Pattern::compile)
                    .collect(Collectors.toList());
            return new PatternResolver(patterns, regexes);
        });
    }

    public Resolver captionResolver(Category2 category) {
        return resolve(category, Category::getCaption);
    }

    public Resolver descriptionResolver(Category2 category) {
        return resolve(category, Category::getDescription);
    }

    public Resolver resolve(Category2 category, Function<Category, AttributeResolver> select) {
        // The filter in sortedResolvers ensures that select is non-null here. distinct then drops
        // repeated PatternResolvers, which compare by their regex lists.
        var resolvers = sortedResolvers(category, defaultCategory(), select).stream()
                .map(ResolverEntry::getCategory)
                .map(select)
                .map(this::get)
                .distinct()
                .collect(Collectors.toList());
        return new ResolverChain(resolvers);
    }

    private Category defaultCategory() {
        // A configured TOP entry is returned and filled in place, so a missing caption or
        // description is taken from the supplier once. Without such an entry, a new default is
        // built and the suppliers are asked on every call.
        var cat = this.categories.stream()
                .filter(category -> category.getId().equals(Category2.TOP.asString()))
                .findFirst()
                .orElse(new Category().setId(Category2.TOP.asString()));
        if (cat.getCaption() == null) {
            cat.setCaption(captionSupplier.get());
        }
        if (cat.getDescription() == null) {
            cat.setDescription(descriptionSupplier.get());
        }
        return cat;
    }

    private List<ResolverEntry> sortedResolvers(Category2 category, Category defaultCategory, Function<Category, AttributeResolver> select) {
        var all = collectResolvers(category, 0, List.of(), defaultCategory);
        Logger.debug("Found resolvers for category {}. Resolvers {}.", category, all);
        Set<String> visited = CollectionUtils.newSet();
        // Example: entries A at depth 0, B at 1 and A again at 2 sort to A0, B1, A2, and the
        // visited set drops A2, so the nearest configuration of each id wins; equal depths are
        // ordered by id.
        return all.stream()
                .filter(it -> select.apply(it.category) != null)
                .sorted(Comparator.<ResolverEntry>comparingInt(it -> it.getDepth()).thenComparing(it -> it.getCategory().getId()))
                .filter(it -> visited.add(it.category.getId()))
                .collect(Collectors.toList());
    }

    private List<ResolverEntry> collectResolvers(Category2 category, int depth, List<String> path, Category defaultCategory) {
        var ids = directTargets(category, categoryStore);
        // All direct targets matched to configured categories share this depth. Entries without
        // the selected attribute are kept until sortedResolvers filters them out.
        var resolvers = ids.stream()
                .flatMap(id -> categories.stream().filter(cat -> cat.getId().equals(id.asString())))
                .distinct()
                .map(r -> new ResolverEntry(r, depth, path))
                .collect(Collectors.toList());
        Logger.debug("Found direct resolvers for category {}. Resolvers: {}. Ids {}", category, resolvers, ids);
        // A copy, so the caller's path is untouched; all parents of this category share the
        // extended copy, which is not modified afterwards.
        var pathCopy = new ArrayList<>(path);
        pathCopy.add(category.getId().asString());
        // A category with no inherited parents closes its branch with the default category one
        // level deeper.
        if (categoryStore.getInherited(category).isEmpty()) {
            resolvers.add(new ResolverEntry(defaultCategory, depth + 1, pathCopy));
        } else {
            resolvers.addAll(categoryStore.getInherited(category).stream()
                    .map(parent -> collectResolvers(parent, depth + 1, pathCopy, defaultCategory))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList())
            );
        }
        return resolvers;

    }

    private List<Identifier> directTargets(Category2 category, CategoryGraph repository) {
        // ResolverLinks decides, by the kind of object, which identifiers count as direct targets.
        return category.accept(new ResolverLinks(this, repository));
    }

}
