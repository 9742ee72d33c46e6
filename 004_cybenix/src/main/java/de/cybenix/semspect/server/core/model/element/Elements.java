package de.cybenix.semspect.server.core.model.element;

import de.cybenix.semspect.server.core.model.label.AllElements;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.model.label.NamedQuery;
import de.cybenix.semspect.server.core.model.label.NoElement;

/**
 * The sources of labels, see {@link Element2}.
 */
public final class Elements {

    private Elements() {}

    /** Labels stored per language. */
    public static Element2 all() {
        return AllElements.INSTANCE;
    }

    /** One label set for every language. */
    public static Element2 none() {
        return NoElement.INSTANCE;
    }

    /** The translation of the given message key. */
    public static Element2 named(String key) {
        return new NamedQuery(key);
    }
}
