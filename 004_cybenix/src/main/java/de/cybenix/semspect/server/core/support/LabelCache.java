/*
 * Stores, for each object, a label command (Element2) together with the label values kept for it,
 * and answers label queries by running a visitor over that command. storeLabels runs a LabelStorer
 * that writes values into labelMap by object and language, then records the command. fetchLabels
 * looks the command up and runs a LabelFetcher over it, so an object's labels are only readable
 * after it has been stored.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.model.label.ValueTable;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class LabelCache<T> {
    // lookups of unknown objects throw ElementLookupException
    private final Map<T, Element2> labels = CollectionUtils.newThrowingMapEmpty(ElementLookupException::new);
    final LocalizedMessages translationService;
    final ValueTable<T> labelMap = new ValueTable<>();

    public LabelCache(LocalizedMessages translationService) {
        this.translationService = translationService;
    }

    public Set<String> fetchLabels(T node, Keyword language) {
        Logger.debug("Fetching label for object {} and language {}", node, language);
        try {
            // For an object that was never stored, this get throws, and the catch below turns that
            // into an empty set.
            Element2 command = this.labels.get(node);
            Logger.debug("Found command {}", command);
            return new LabelFetcher(this, node, language).visit(command);
        } catch (ElementLookupException ignored) {
            return Set.of();
        }
    }

    public void storeLabels(T node, Element2 command, Keyword language, Set<String> labels) {
        // The storer runs before the command is recorded, so if it throws, for example for a named
        // query given values, the object keeps no new command.
        new LabelStorer(this, node, language, labels).visit(command);
        this.labels.put(node, command);
    }

    public void storeLabels(T node, Element2 command) {
        // Passing neither a language nor values is the only combination that a NamedQuery command
        // accepts.
        storeLabels(node, command, null, null);
    }

    /**
     * Forgets the command and the stored values of the object; afterwards it has no labels. Scoped
     * views share this cache, so an object may already be gone; that is no error.
     */
    public void removeLabels(T node) {
        if (labels.containsKey(node)) this.labels.remove(node);
        this.labelMap.removeValues(node);
    }

    public List<Triple<Element2, Keyword, ? extends Set<String>>> listLabelCommands(T node) {
        if (!labels.containsKey(node)) return List.of();
        var command = labels.get(node);
        // From here on, labels is the per-language map of stored values for this node, not the
        // field.
        var labels = this.labelMap.valuesOf(node);
        // With no stored values the result is a single triple holding the command and null for
        // both language and values; otherwise there is one triple per stored language.
        if (labels == null || labels.isEmpty()) return List.of(new Triple<>(command, null, null));
        else return labels.entrySet().stream().map(entry -> new Triple<>(command, entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }
}
