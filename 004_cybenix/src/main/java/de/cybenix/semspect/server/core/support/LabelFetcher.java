/*
 * Reads one object's labels for one language from a LabelCache, chosen by the kind of command
 * stored for the object. AllElements reads the value table under the requested language,
 * NamedQuery asks the translation service, and NoElement reads the values stored under
 * Keyword.EMPTY whatever language was requested.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.AllElements;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.model.label.ElementVisitor;
import de.cybenix.semspect.server.core.model.label.NamedQuery;
import de.cybenix.semspect.server.core.model.label.NoElement;

import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

class LabelFetcher implements ElementVisitor<Set<String>> {
    final Object object;
    final Keyword keyword;
    final LabelCache cache;

    LabelFetcher(LabelCache cache, Object object, Keyword keyword) {
        this.cache = cache;
        this.object = object;
        this.keyword = keyword;
    }

    @Override
    public Set<String> visit(Element2 command) {
        // Double dispatch: accept calls back into the overload that matches the concrete command
        // type.
        return command.accept(this);
    }

    @Override
    public Set<String> visit(AllElements labelMap) {
        Logger.debug("Fetching from label map");
        return this.cache.labelMap.getValues(object, keyword);
    }

    @Override
    public Set<String> visit(NamedQuery namedQuery) {
        Logger.debug("Fetching from translation service");
        // Collecting into a set merges any duplicate labels that the query resolves.
        return namedQuery.resolve(this.cache.translationService, keyword).stream().collect(Collectors.toSet());
    }

    @Override
    public Set<String> visit(NoElement noElement) {
        Logger.debug("Fetching constant.");
        // The requested language is ignored here, matching LabelStorer, which stores these values
        // under Keyword.EMPTY.
        return this.cache.labelMap.getValues(object, Keyword.EMPTY);
    }
}
