/*
 * Writes an object's label values into a LabelCache according to the kind of its command, as the
 * counterpart of LabelFetcher. AllElements stores the values under the given language, NoElement
 * stores them under Keyword.EMPTY, and NamedQuery stores nothing because its labels come from the
 * translation service.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.AllElements;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.model.label.ElementVisitor;
import de.cybenix.semspect.server.core.model.label.NamedQuery;
import de.cybenix.semspect.server.core.model.label.NoElement;

import java.util.Set;

class LabelStorer implements ElementVisitor<Void> {
    final Object object;
    final Keyword keyword;
    final Set values;
    final LabelCache cache;

    LabelStorer(LabelCache cache, Object object, Keyword keyword, Set values) {
        this.cache = cache;
        this.object = object;
        this.keyword = keyword;
        this.values = values;
    }

    @Override
    public Void visit(Element2 command) {
        return command.accept(this);
    }

    @Override
    public Void visit(AllElements labelMap) {
        this.cache.labelMap.setValues(object, keyword, values);
        return null;
    }

    @Override
    public Void visit(NamedQuery namedQuery) {
        // A named query accepts only the call with no language and no values; any other call
        // raises ServerError, which reaches LabelCache before the command is recorded.
        if (values == null && keyword == null) return null;
        else throw new ServerError();
    }

    @Override
    public Void visit(NoElement noElement) {
        this.cache.labelMap.setValues(object, Keyword.EMPTY, values);
        return null;
    }
}
