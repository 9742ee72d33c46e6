/*
 * Holds a container's member values together with its kind, as produced by
 * ContainerIndex.getMemberValues, and orders such lists. Comparison uses size first, then kind
 * ordinal, then the list hashCode, which depends on the elements. So two values sort before three,
 * and at equal size BAG comes before ALT, which comes before SEQ.
 */
package de.cybenix.semspect.store.indices.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class ContainerValues extends ArrayList<Comparable<?>> implements Comparable {

    private final ContainerType containerType;

    private static final Comparator<ContainerValues> ORDER = Comparator
            .<ContainerValues>comparingInt(ArrayList::size)
            .thenComparing(v -> v.containerType.ordinal())
            .thenComparingInt(Object::hashCode);

    public ContainerValues(int initialCapacity, ContainerType containerType) {
        super(initialCapacity);
        this.containerType = containerType;
    }

    public ContainerValues(ContainerType containerType) {
        this.containerType = containerType;
    }

    public ContainerValues(Collection<? extends Comparable<?>> c, ContainerType containerType) {
        super(c);
        this.containerType = containerType;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public int compareToContainer(@NotNull ContainerValues o) {
        return ORDER.compare(this, o);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareToContainer((ContainerValues) o);
    }
}
