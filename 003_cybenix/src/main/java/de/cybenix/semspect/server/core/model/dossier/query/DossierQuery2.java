/*
 * Read-only view of a dossier query, except setOffset, which lets callers move the paging window
 * in place. The anchor is optional; the other getters return raw values.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.treestate.TreeNode2;

import java.util.Optional;

public interface DossierQuery2 {
    TreeNode2 getSubject();

    Text getType();

    long getOffset();

    long getLimit();

    Optional<Identifier> getAnchor();

    OrderByDirection getOrderDirection();

    PropertyFilter getPropertyFilter();

    DefinitionFilter getDossierFilter();

    void setOffset(long offset);
}
