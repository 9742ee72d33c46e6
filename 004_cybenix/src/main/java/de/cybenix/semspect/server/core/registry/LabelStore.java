/*
 * Reads and sets one label string per sortable entity; the label passed in may be null.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.SortableEntity;

import javax.annotation.Nullable;

public interface LabelStore<T extends SortableEntity> extends Module {

    String getLabel(T t);

    <DT> void setLabel(T first, @Nullable String label);
}
