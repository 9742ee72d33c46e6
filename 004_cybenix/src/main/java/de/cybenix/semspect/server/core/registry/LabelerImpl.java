/*
 * A Labeler backed by a LabelCache that reads labels for the one scope fixed at construction.
 * Rescoping builds a new LabelerImpl over the same cache and key mapper, so labels added through
 * any of them are visible to all; only the scope used for fetching differs. Names come from
 * identifiers alone, descriptions from labels when there are any.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Annotated;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.support.LabelCache;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Set;

public class LabelerImpl<T extends Annotated> implements Labeler<T> {

    private final LabelCache<T> store;
    private final Keyword scope;
    private final KeyMapper keyMapper;

    LabelerImpl(LabelCache<T> store, Keyword scope, KeyMapper mapper) {
        this.store = store;
        this.scope = scope;
        this.keyMapper = mapper;
    }

    public static <T extends Annotated> LabelerImpl<T> create(LabelCache<T> store, Keyword scope, KeyMapper mapper) {
        return new LabelerImpl<>(store, scope, mapper);
    }

    public static <T extends Annotated> LabelerImpl<T> create(LocalizedMessages labels, Keyword scope, KeyMapper mapper) {
        // This factory starts a fresh LabelCache from the messages, unlike the one above, which
        // shares a given cache.
        return new LabelerImpl<T>(new LabelCache<>(labels), scope, mapper);
    }

    @Override
    public String describe(T t) {
        return Labeler.describeWith(t, this.labels(t), this.keyMapper);
    }

    @Override
    public Set<String> labels(T t) {
        return this.store.fetchLabels(t, this.scope);
    }

    @Override
    public String nameOf(T t) {
        // Matches the interface default: the name ignores labels and uses only the mapped
        // identifier.
        return this.nameOfId(t.getIdentifier());
    }

    @Override
    public String nameOfId(Identifier id) {
        return Labeler.describeId(id, this.keyMapper);
    }

    @Override
    public void add(T first, Element2 second, Keyword scope, Set<String> labels) {
        // The scope stored with the labels is the argument, not this labeler's own scope, which
        // only affects reads.
        this.store.storeLabels(first, second, scope, labels);
    }

    @Override
    public void removeLabels(T t) {
        // The LabelCache is shared by all scopes, so the labels go for every scope.
        this.store.removeLabels(t);
    }

    public LabelerImpl<T> rescope(Keyword scope) {
        return new LabelerImpl<>(this.store, scope, this.keyMapper);
    }

    /**
     * Returns what the shared cache lists for the element, independent of this labeler's scope
     * field.
     */
    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> relations(T element) {
        return this.store.listLabelCommands(element);
    }

    @Override
    public Labeler withScope(Keyword scope) {
        // Delegates to rescope, so the returned labeler shares this cache.
        return rescope(scope);
    }
}
