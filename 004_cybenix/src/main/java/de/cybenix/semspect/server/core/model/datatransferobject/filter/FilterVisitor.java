/*
 * Visitor over filter DTOs, with one visit overload per filter class, each returning a result of
 * type O.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.filter;

public interface FilterVisitor<O> {

    O visit(AbstractFilterDTO filterDTO);

    O visit(MultiColumnFilterDTO filterDTO);

    O visit(SingleColumnFilterDTO filterDTO);
}
