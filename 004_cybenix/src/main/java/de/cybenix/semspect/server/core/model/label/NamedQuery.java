/*
 * A label source that holds a single message key. resolve looks that key up for one language and
 * returns the result as a one-element list. Equality and hash follow the key.
 */
package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;

import java.util.List;
import java.util.Objects;

/**
 * A label taken from the translations: the message of the given key in the requested language.
 */
public final class NamedQuery implements Element2 {

    private final String key;

    public NamedQuery(String key) {
        this.key = key;
    }

    public List<String> resolve(LocalizedMessages messages, Keyword language) {
        // List.of rejects null, so if format returns null this throws NullPointerException instead
        // of returning an empty list.
        return List.of(messages.format(key, language));
    }

    @Override
    public <R> R accept(ElementVisitor<R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof already yields false for null, so no separate null check is needed; the class
        // is final, so no subclass can break symmetry.
        return o instanceof NamedQuery && Objects.equals(key, ((NamedQuery) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return "NamedQuery[" + key + "]";
    }
}
