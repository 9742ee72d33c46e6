package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.exception.InvalidLabelException;
import de.cybenix.semspect.server.core.model.Language;
import de.cybenix.semspect.server.core.model.label.ConstantLabel;
import de.cybenix.semspect.server.core.model.label.DelegateLabel;
import de.cybenix.semspect.server.core.model.label.LabelCommand;
import de.cybenix.semspect.server.core.model.label.LabelVisitor;
import de.cybenix.semspect.server.core.model.label.StoredLabel;
import de.cybenix.semspect.server.core.model.label.TranslatedLabel;

/**
 * Applies a command for one subject. Stored and constant commands write converted values;
 * translated and delegate commands carry their labels themselves and are only validated.
 */
class LabelWriter implements LabelVisitor {

    final Object subject;
    final Language language;
    final LabelCommand command;
    final Object value;
    final LabelService owner;

    LabelWriter(LabelService owner, Object subject, Language language, LabelCommand command, Object value) {
        this.owner = owner;
        this.subject = subject;
        this.language = language;
        this.command = command;
        this.value = value;
    }

    public Void dispatch(LabelCommand<?> label) {
        return label.accept(this);
    }

    /**
     * Converts with the command field, not the visited label. Via setCommand the language is null,
     * so the values are stored under a null language.
     */
    public Void storeLabel(StoredLabel label) {
        owner.labels.put(subject, language, command.toLabelSet(value));
        return null;
    }

    /**
     * Any value or language would be ignored here, so both must be null. Throwing stops
     * applyCommand before the command is registered.
     */
    public Void checkTranslation(TranslatedLabel label) {
        if (value != null || language != null) {
            throw new InvalidLabelException();
        }
        return null;
    }

    /**
     * Always Language.EMPTY, matching the key LabelFetcher.fetchConstant reads.
     */
    public Void storeConstant(ConstantLabel label) {
        owner.labels.put(subject, Language.EMPTY, command.toLabelSet(value));
        return null;
    }

    public Void checkDelegate(DelegateLabel<?> label) {
        if (value != null || language != null) {
            throw new InvalidLabelException();
        }
        return null;
    }

    @Override
    public Object visit(DelegateLabel label) {
        return checkDelegate(label);
    }

    @Override
    public Object visit(ConstantLabel label) {
        return storeConstant(label);
    }

    @Override
    public Object visit(TranslatedLabel label) {
        return checkTranslation(label);
    }

    @Override
    public Object visit(StoredLabel label) {
        return storeLabel(label);
    }

    @Override
    public Object visit(LabelCommand label) {
        return dispatch(label);
    }
}
