/*
 * Abstract Element base that adds a tree state; setState returns self() so subclasses keep their
 * own type in setter chains.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public abstract class ElementWithTreeStateNodeDTO<T extends ElementWithTreeStateNodeDTO<T>> extends Element<T> implements DataTransferObject {

    private TreeStateNodeDTO state;

    public TreeStateNodeDTO getState() {
        return state;
    }

    public T setState(TreeStateNodeDTO state) {
        this.state = state;
        return self();
    }

}
