/*
 * Callback that receives an index as an id-to-restriction map along with its containers.
 */
package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.core.util.types.Restriction;
import de.cybenix.semspect.store.indices.common.Containers;

import java.util.Map;

public interface IndexVisitor {
    void visit(Map<Long, Restriction> index, Containers containers);
}
