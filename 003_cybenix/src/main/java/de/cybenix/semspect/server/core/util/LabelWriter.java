/*
 * Validates and stores a new label command for one subject by visiting it. String-set labels are
 * saved in the owner's label cache under the given language, and constants under Text.EMPTY.
 * Translation and delegate labels store nothing; they only check that no value or language was
 * passed. No branch produces a result, and each returns null.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.exception.InvalidLabelException;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.SingleLabel;
import de.cybenix.semspect.server.core.model.label.ResourceLabel;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.semspect.server.core.model.label.LabelVisitor;
import de.cybenix.semspect.server.core.model.label.StringSetLabel;
import de.cybenix.semspect.server.core.model.label.LiteralLabel;

class LabelWriter implements LabelVisitor {

    final Object subject;
    final Text language;
    final Label2 command;
    final Object value;
    final LabelService owner;

    LabelWriter(LabelService owner, Object subject, Text language, Label2 command, Object value) {
        this.owner = owner;
        this.subject = subject;
        this.language = language;
        this.command = command;
        this.value = value;
    }

    public Void dispatch(Label2<?> label) {
        return (Void) label.accept(this);
    }

    public Void storeLabel(StringSetLabel label) {
        // Converts through the field command, not the visited label; LabelService passes the same
        // object for both, so value must suit that command's type.
        owner.labels.put(subject, language, command.toLabelSet(value));
        return null;
    }

    public Void checkTranslation(LiteralLabel label) {
        if (value != null || language != null) {
            // Their strings are produced by the translation service when fetched, so any value or
            // language passed here is rejected instead of stored.
            throw new InvalidLabelException();
        }
        return null;
    }

    public Void storeConstant(SingleLabel label) {
        // The language argument is not used; storing under Text.EMPTY lets
        // LabelFetcher.fetchConstant find the constant for any language.
        owner.labels.put(subject, Text.EMPTY, command.toLabelSet(value));
        return null;
    }

    public Void checkDelegate(ResourceLabel<?> label) {
        if (value != null || language != null) {
            // Same rule as for translations: a delegate label supplies its own strings, so a value
            // or language is refused.
            throw new InvalidLabelException();
        }
        return null;
    }

    @Override
    public Object visit(ResourceLabel label) {
        return checkDelegate(label);
    }

    @Override
    public Object visit(SingleLabel label) {
        return storeConstant(label);
    }

    @Override
    public Object visit(LiteralLabel label) {
        return checkTranslation(label);
    }

    @Override
    public Object visit(StringSetLabel label) {
        return storeLabel(label);
    }

    @Override
    public Object visit(Label2 label) {
        return dispatch(label);
    }
}
