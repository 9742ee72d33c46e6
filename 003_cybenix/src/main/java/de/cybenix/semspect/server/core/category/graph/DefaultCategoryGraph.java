/*
 * Implements CategoryGraph by delegating to five collaborators. An entity repository maps
 * identifiers to categories, a label formatter and a value index handle names, a transitive
 * closure holds the edges, and an id assigner holds counts. Five FlagSets and a strict map of
 * custom views keep per-category state in the object itself. copyFor builds a context-bound copy:
 * it uses a fresh repository and closure refilled from this graph, a scoped formatter and index,
 * the same count assigner, and copies of the flags and views. forModel, scoped, withScope and
 * withContext all return such a copy.
 */
package de.cybenix.semspect.server.core.category.graph;

import de.cybenix.semspect.server.core.registry.DefaultLabelFormatter;
import de.cybenix.semspect.server.core.registry.DefaultValueIndex;
import de.cybenix.semspect.server.core.registry.EntityRepository;
import de.cybenix.semspect.server.core.registry.IdAssigner;
import de.cybenix.semspect.server.core.registry.IdIndex;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.MapEntityRepository;
import de.cybenix.semspect.server.core.registry.ScopedRepository;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.semspect.server.core.service.registry.closure.CachedClosure;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFilter;
import de.cybenix.semspect.server.core.service.registry.closure.InMemoryClosure;
import de.cybenix.semspect.server.core.service.registry.closure.TransitiveClosure;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.data.FlagSet;
import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.ElementNotFoundException;
import de.cybenix.semspect.server.core.exception.EmptyIdException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.memo.LazyValue;
import de.cybenix.utils.memo.Memoizers;
import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultCategoryGraph implements CategoryGraph {
    private final EntityRepository<Category2> graph;
    private LabelFormatter<Category2> labels;
    private final ValueIndex<Category2> hierarchy;
    private final TransitiveClosure<Category2> relations;
    /**
     * Holds the counts behind getCount and assign. copyFor hands this same instance to every copy,
     * so a count assigned through a copy is visible here too.
     */
    private final IdAssigner<Category2> parents;

    private final Map<Key, CustomCategoryView> properties =
            CollectionUtils.newStrictMap(ElementNotFoundException::new);

    /**
     * Built from every category and its labels. When labels overlap, the alternative text joins
     * the formatted identifiers of the category with "=", so identifiers x and y give formatKey(x)
     * + "=" + formatKey(y). describe reads this cache first.
     */
    private final LazyValue<Map<Category2, String>> labelCache =
            Memoizers.lazy(() ->
                    this.labels.overlaps(
                            categories().stream(),
                            this::labels,
                            (category, alternative) -> getCategoryKind(category).stream()
                                    .map(this::formatKey)
                                    .collect(Collectors.joining("="))));

    /**
     * Each flag set starts empty. take clears only the closed and marked flags for a removed
     * category; copyFor copies all five.
     */
    private final FlagSet<Category2> marked = new FlagSet<>();
    private final FlagSet<Category2> pruned = new FlagSet<>();
    private final FlagSet<Category2> locked = new FlagSet<>();
    private final FlagSet<Category2> closed = new FlagSet<>();
    private final FlagSet<Category2> inherited = new FlagSet<>();

    private DefaultCategoryGraph(
            EntityRepository<Category2> graph,
            LabelFormatter<Category2> labels,
            ValueIndex<Category2> hierarchy,
            TransitiveClosure<Category2> closure,
            IdAssigner<Category2> parents) {
        this.graph = graph;
        this.labels = labels;
        this.hierarchy = hierarchy;
        this.relations = closure;
        this.parents = parents;
    }

    private static DefaultCategoryGraph newInstance(
            EntityRepository<Category2> graph,
            LabelFormatter<Category2> labels,
            ValueIndex<Category2> hierarchy,
            TransitiveClosure<Category2> closure,
            IdAssigner<Category2> parents) {
        return new DefaultCategoryGraph(
                graph,
                labels,
                hierarchy,
                closure,
                parents
        );
    }

    /**
     * Wires a fresh map repository, a formatter bound to the given context and resolver, a value
     * index, an in-memory closure wrapped in CachedClosure, and a new IdIndex.
     */
    public static CategoryGraph create(
            MessageSource settings,
            Text context,
            StringMapper resolver) {
        return newInstance(
                new MapEntityRepository<>(),
                DefaultLabelFormatter.createFromSource(settings, context, resolver),
                DefaultValueIndex.create(settings),
                CachedClosure.of(InMemoryClosure.create()),
                IdIndex.create()
        );
    }

    @Override
    public boolean getMarked(Category2 category) {
        return this.marked.isSet(category);
    }

    @Override
    public void setMarked(Category2 category, boolean value) {
        this.marked.setFlag(category, value);
    }

    @Override
    public boolean getPruned(Category2 category) {
        return this.pruned.isSet(category);
    }

    @Override
    public void setPruned(Category2 category, boolean value) {
        this.pruned.setFlag(category, value);
    }

    @Override
    public boolean getInherited(Category2 category) {
        return this.inherited.isSet(category);
    }

    @Override
    public void setInherited(Category2 category, boolean value) {
        this.inherited.setFlag(category, value);
    }

    @Override
    public boolean getLocked(Category2 category) {
        return this.locked.isSet(category);
    }

    @Override
    public void setLocked(Category2 category, boolean value) {
        this.locked.setFlag(category, value);
    }

    @Override
    public boolean getClosed(Category2 category) {
        return this.closed.isSet(category);
    }

    @Override
    public void setClosed(Category2 category, boolean value) {
        this.closed.setFlag(category, value);
    }

    @Override
    public CustomCategoryView getEntry(Key key) {
        return this.properties.get(key);
    }

    @Override
    public void setEntry(Key entryKey, CustomCategoryView value) {
        this.properties.put(entryKey, value);
    }

    @Override
    public void put(Identifier identifier, Category2 category) {
        graph.put(identifier, category);
    }

    @Override
    public void removeKey(Identifier identifier) {
        graph.removeKey(identifier);
    }

    @Override
    public Category2 get(Identifier identifier) {
        return graph.get(identifier);
    }

    @Override
    public Optional<Category2> find(Identifier identifier) {
        return graph.find(identifier);
    }

    /**
     * The empty-id check compares against IdSet.EMPTY by reference. Only group categories may come
     * back with that instance; any other category then raises EmptyIdException. An empty set that
     * is a different instance is returned as is.
     */
    @Override
    public IdSet getCategoryKind(Category2 category) {
        IdSet identifiers = graph.keysOf(category);
        if (identifiers == IdSet.EMPTY) {
            if (!category.isGroup()) {
                throw new EmptyIdException("Empty database ids only allowed for inNoCategory category");
            }
        }
        return identifiers;
    }

    /**
     * Only DatabaseElementNotFoundException is translated, into ElementNotFoundException carrying
     * the identifier; any other exception propagates unchanged.
     */
    @Override
    public Category2 require(Identifier identifier) {
        try {
            return graph.require(identifier);
        } catch (DatabaseElementNotFoundException databaseElementNotFoundException) {
            throw new ElementNotFoundException(identifier);
        }
    }

    @Override
    public void removeCategory(Category2 category) {
        graph.keysOf(category);
    }

    @Override
    public void addCategory(Identifier identifier, Category2 category) {
        graph.put(identifier, category);
    }

    /**
     * Removes the category from both the repository and the closure, then clears its closed and
     * marked flags. Its pruned, locked and inherited flags and its custom views stay as they were.
     */
    @Override
    public Category2 take(Identifier identifier) {
        Category2 category = graph.take(identifier);
        relations.removeNode(category);
        setClosed(category, false);
        setMarked(category, false);
        return category;
    }

    @Override
    public Set<Category2> categories() {
        return graph.categories();
    }

    /**
     * A disambiguated text from labelCache wins; categories that have no entry there fall back to
     * the formatter's own description.
     */
    @Override
    public String describe(Category2 category) {
        if (this.labelCache.get().containsKey(category)) {
            return this.labelCache.get().get(category);
        }
        return labels.describe(category);
    }

    @Override
    public Set<String> labels(Category2 category) {
        return labels.labels(category);
    }

    @Override
    public String formatKey(Identifier identifier) {
        return this.labels.formatKey(identifier);
    }

    @Override
    public <DT> void saveWithScope(
            Category2 category,
            Label2<DT> label,
            Text context,
            DT value) {
        this.labels.saveWithScope(category, label, context, value);
    }

    @Override
    public Set<String> getOtherNames(Category2 category) {
        return hierarchy.getOtherNames(category);
    }

    @Override
    public <DT> void saveInHierarchy(Category2 category, Label2<DT> label, Text context, DT value) {
        this.hierarchy.saveInHierarchy(category, label, context, value);
    }

    @Override
    public Set<Category2> descendants(Category2 category, ClosureFilter<Category2> filter) {
        return relations.descendants(category,filter);
    }

    @Override
    public Set<Category2> allDescendants(Category2 category) {
        return relations.allDescendants(category);
    }

    @Override
    public Set<Category2> successors(Category2 category) {
        return relations.successors(category);
    }

    @Override
    public Set<Category2> ancestors(Category2 category, ClosureFilter<Category2> filter) {
        return relations.ancestors(category, filter);
    }

    @Override
    public Set<Category2> allAncestors(Category2 category) {
        return relations.allAncestors(category);
    }

    @Override
    public Set<Category2> children(Category2 category) {
        return relations.children(category);
    }

    @Override
    public void addEdge(Category2 predecessor, Category2 successor) {
        relations.addEdge(predecessor, successor);
    }

    @Override
    public void removeNode(Category2 node) {
        relations.removeNode(node);
    }

    @Override
    public Stream<Pair<Category2, Category2>> edges() {
        return relations.edges();
    }

    @Override
    public long getCount(Category2 counter) {
        return parents.getCount(counter);
    }

    @Override
    public void assign(Category2 category, long value) {
        this.parents.assign(category, value);
    }


    /**
     * Each category is re-registered under every identifier that getCategoryKind returns, so a
     * non-group category with no ids makes the copy fail with EmptyIdException. The copy's
     * properties map is new, but the CustomCategoryView values in it are the same objects as here.
     * The copy also gets its own labelCache, built from its scoped formatter.
     */
    public DefaultCategoryGraph copyFor(Text context) {
        DefaultCategoryGraph copy = newInstance(new MapEntityRepository<>(),
                this.labels.withScope(context),
                this.hierarchy.withContext(context),
                CachedClosure.of(InMemoryClosure.create()),
                this.parents);

        this.categories().forEach(category -> {
            copy.removeCategory(category);
            this.getCategoryKind(category)
                    .stream()
                    .forEach(identifier -> copy.put(identifier, category));
        });

        this.relations.edges().forEach(edge -> copy.addEdge(edge.value(), edge.key()));


        // Flags are copied only after the categories and edges are in place; the copy then starts
        // with the same flag state as this graph.
        copy.marked.copyFrom(this.marked);
        copy.pruned.copyFrom(this.pruned);
        copy.locked.copyFrom(this.locked);
        copy.closed.copyFrom(this.closed);

        copy.inherited.copyFrom(this.inherited);
        copy.properties.putAll(this.properties);

        return copy;
    }



    /**
     * Every call builds a complete new copy; nothing is cached per context.
     */
    @Override
    public CategoryGraph forModel(Text identifier) {
        return copyFor(identifier);
    }

    @Override
    public Set<Category2> parents(Category2 node, ClosureFilter<Category2> filter) {
        return relations.parents(node, filter);
    }

    /**
     * These overrides replace the interface defaults and return the DefaultCategoryGraph copy
     * directly, without going through forModel.
     */
    @Override
    public ScopedRepository scoped(Text context) {
        return copyFor(context);
    }

    @Override
    public LabelFormatter withScope(Text context) {
        return copyFor(context);
    }

    @Override
    public ValueIndex withContext(Text context) {
        return copyFor(context);
    }
}
