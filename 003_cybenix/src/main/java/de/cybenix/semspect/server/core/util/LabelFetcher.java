/*
 * Reads the label strings of one subject in one language by visiting the label command stored for
 * it. Each command kind picks its source: the owning LabelService's label cache, its translation
 * service, or the label itself. LabelService creates a new fetcher for each lookup, so subject and
 * language stay fixed for one resolve call. LabelWriter stores the values that the cache-based
 * branches read back.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.SingleLabel;
import de.cybenix.semspect.server.core.model.label.ResourceLabel;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.semspect.server.core.model.label.LabelVisitor;
import de.cybenix.semspect.server.core.model.label.StringSetLabel;
import de.cybenix.semspect.server.core.model.label.LiteralLabel;

import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

class LabelFetcher implements LabelVisitor {

    final Object subject;
    final Text language;
    final LabelService owner;

    LabelFetcher(LabelService owner, Object subject, Text language) {
        this.owner = owner;
        this.subject = subject;
        this.language = language;
    }

    public Set<String> resolve(Label2<?> command) {
        // The unchecked cast holds because every visit branch here returns a Set of strings.
        return (Set<String>) command.accept(this);
    }

    public Set<String> fetchFromLabelMap(StringSetLabel label) {
        Logger.debug("Fetching from label map");
        return owner.labels.labelsFor(subject, language);
    }

    public Set<String> fetchFromTranslation(LiteralLabel label) {
        Logger.debug("Fetching from translation service");
        // Collecting into a set drops duplicate translations and any order they had.
        return label.resolve(owner.translationService, this.language).stream().collect(Collectors.toSet());
    }

    public Set<String> fetchConstant(SingleLabel label) {
        Logger.debug("Fetching constant.");
        // Constants are keyed under Text.EMPTY rather than the requested language, as LabelWriter
        // stores them, so every language sees the same value.
        return owner.labels.labelsFor(subject, Text.EMPTY);
    }

    public Set<String> fetchFromDelegate(ResourceLabel<?> label) {
        Logger.debug("Fetching from delegate");
        return label.labels();
    }

    @Override
    public Object visit(ResourceLabel label) {
        return fetchFromDelegate(label);
    }

    @Override
    public Object visit(SingleLabel label) {
        return fetchConstant(label);
    }

    @Override
    public Object visit(LiteralLabel label) {
        return fetchFromTranslation(label);
    }

    @Override
    public Object visit(StringSetLabel label) {
        return fetchFromLabelMap(label);
    }

    @Override
    public Object visit(Label2 label) {
        return resolve(label);
    }
}
