package de.cybenix.semspect.server.core.model.fetch;

import de.cybenix.semspect.server.core.model.IdSet;

import java.util.Objects;

/**
 * Which objects of a node are fetched: the objects selected by their ids, or all objects of the
 * node's categories when the selection is empty.
 */
public final class FetchStrategy {

    public static final FetchStrategy EMPTY = new FetchStrategy(IdSet.EMPTY);

    private final IdSet semspectObjectSelection;

    public FetchStrategy(IdSet semspectObjectSelection) {
        this.semspectObjectSelection = semspectObjectSelection;
    }

    public IdSet getSemspectObjectSelection() {
        return semspectObjectSelection;
    }

    /**
     * True when no object is selected, so the node stands for all objects of its categories.
     */
    public boolean isEmpty() {
        return semspectObjectSelection.stream().findAny().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FetchStrategy that = (FetchStrategy) o;
        return Objects.equals(semspectObjectSelection, that.semspectObjectSelection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(semspectObjectSelection);
    }

    @Override
    public String toString() {
        return "FetchStrategy{" + semspectObjectSelection + '}';
    }
}
