package de.cybenix.semspect.store.indices;

import de.cybenix.query.Index;

/**
 * Method contract for ordered index.
 */
public interface OrderedIndex extends Index {

    /**
     * Returns the value last stored through setOrder.
     */
    int getOrder2();

    void setOrder(int value);

}
