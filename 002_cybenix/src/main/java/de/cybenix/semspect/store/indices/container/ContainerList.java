/*
 * An ArrayList of typed container member values, tagged with its ContainerType and ordered by size
 * through Comparable.
 */
package de.cybenix.semspect.store.indices.container;

import java.util.ArrayList;
import java.util.Collection;

public class ContainerList extends ArrayList<Comparable<?>> implements Comparable {

    private final ContainerType type;

    public ContainerList(int initialCapacity, ContainerType type) {
        super(initialCapacity);
        this.type = type;
    }

    public ContainerList(ContainerType type) {
        this.type = type;
    }

    public ContainerList(Collection<? extends Comparable<?>> c, ContainerType type) {
        super(c);
        this.type = type;
    }

    public ContainerType getType() {
        return type;
    }

    /**
     * When sizes are equal the order falls back to hashCode, which ArrayList derives from the
     * elements. Lists with equal contents compare as 0 whatever their type.
     */
    public int compareBySize(ContainerList o) {

        int res1 = Integer.compare(this.size(), o.size());
        if (res1 == 0) {
            return Integer.compare(this.hashCode(), o.hashCode());
        }
        return res1;
    }

    @Override
    public int compareTo(Object o) {
        return compareBySize((ContainerList) o);
    }
}
