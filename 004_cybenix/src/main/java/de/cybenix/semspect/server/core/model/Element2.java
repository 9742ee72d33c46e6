/*
 * Combines the sortable, visitable, indexed, labeled and annotated markers, all sharing Keyed
 * ordering.
 */
package de.cybenix.semspect.server.core.model;

public interface Element2
   extends
           SortableEntity,
           Visitable,
           Indexed,
           Labeled,
           Annotated
{
}
