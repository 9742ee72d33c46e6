package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.Language;
import de.cybenix.semspect.server.core.model.label.ConstantLabel;
import de.cybenix.semspect.server.core.model.label.DelegateLabel;
import de.cybenix.semspect.server.core.model.label.LabelCommand;
import de.cybenix.semspect.server.core.model.label.LabelVisitor;
import de.cybenix.semspect.server.core.model.label.StoredLabel;
import de.cybenix.semspect.server.core.model.label.TranslatedLabel;

import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Resolves one subject's labels in one language according to the kind of command registered for
 * it.
 */
class LabelFetcher implements LabelVisitor {

    final Object subject;
    final Language language;
    final LabelService owner;

    LabelFetcher(LabelService owner, Object subject, Language language) {
        this.owner = owner;
        this.subject = subject;
        this.language = language;
    }

    public Set<String> resolve(LabelCommand<?> command) {
        return command.accept(this);
    }

    /**
     * Reads the per-language store, so labels written under another language are not returned.
     */
    public Set<String> fetchFromLabelMap(StoredLabel label) {
        Logger.debug("Fetching from label map");
        return owner.labels.labelsFor(subject, language);
    }

    public Set<String> fetchFromTranslation(TranslatedLabel label) {
        Logger.debug("Fetching from translation service");
        // Duplicate translations collapse into one entry.
        return label.resolve(owner.translationService, this.language).stream().collect(Collectors.toSet());
    }

    /**
     * Constants are stored under Language.EMPTY, so the requested language is ignored.
     */
    public Set<String> fetchConstant(ConstantLabel label) {
        Logger.debug("Fetching constant.");
        return owner.labels.labelsFor(subject, Language.EMPTY);
    }

    /**
     * The delegate supplies its own labels; subject and language play no part.
     */
    public Set<String> fetchFromDelegate(DelegateLabel<?> label) {
        Logger.debug("Fetching from delegate");
        return label.labels();
    }

    @Override
    public Object visit(DelegateLabel label) {
        return fetchFromDelegate(label);
    }

    @Override
    public Object visit(ConstantLabel label) {
        return fetchConstant(label);
    }

    @Override
    public Object visit(TranslatedLabel label) {
        return fetchFromTranslation(label);
    }

    @Override
    public Object visit(StoredLabel label) {
        return fetchFromLabelMap(label);
    }

    @Override
    public Object visit(LabelCommand label) {
        return resolve(label);
    }
}
