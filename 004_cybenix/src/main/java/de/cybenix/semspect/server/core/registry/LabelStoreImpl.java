/*
 * Keeps one label per entity in a single map, with no notion of scope.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.model.SortableEntity;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;

import javax.annotation.Nullable;

public class LabelStoreImpl<T extends SortableEntity> implements LabelStore<T> {

    private final Map<T, String> labels = CollectionUtils.newMap();

    LabelStoreImpl() {
    }

    public static <T extends SortableEntity> LabelStoreImpl<T> create() {
        return new LabelStoreImpl<T>();
    }

    @Override
    public String getLabel(T t) {
        // An entity that never got a label yields null.
        return this.labels.get(t);
    }

    @Override
    public <DT> void setLabel(T first, @Nullable String second) {
        // Setting a label again replaces the old one; a null label goes to the map as it is.
        this.labels.put(first, second);
    }
}
