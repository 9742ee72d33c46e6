/*
 * Orders objects by identifier; the raw compareTo casts its argument, so non-Identifiable
 * arguments throw ClassCastException.
 */
package de.cybenix.semspect.server.core.model;

public interface Identifiable extends Comparable {
    Identifier getId();

    default int compareIdentifier(Identifiable element) {
        return getId().compareTo(element.getId());
    }

    @Override
    default int compareTo(Object o) {
        return compareIdentifier((Identifiable) o);
    }
}
