/*
 * Gives set subclasses an asCollection view that is the set itself, in insertion order.
 */
package de.cybenix.semspect.server.core.model.selection;

import java.util.Collection;
import java.util.LinkedHashSet;

class LinkedSet<T> extends LinkedHashSet<T> {

    public Collection<T> asCollection() {
        return this;
    }

}
