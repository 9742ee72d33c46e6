/*
 * An ArrayList that is also a DataTransferObject. The array constructor copies the elements into a
 * new list through Arrays.asList.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ListDTO<T extends DataTransferObject> extends ArrayList<T> implements DataTransferObject {

    public ListDTO() {
    }

    public ListDTO(Collection<? extends T> collection) {
        super(collection);
    }

    public ListDTO(T[] objects) {
        this(Arrays.asList(objects));
    }
}
