/*
 * Read side of a dossier lookup. It exposes the tree state path, keyword, paging values, an
 * optional identifier, ordering and two filters, and AbstractDossierQuery implements it.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;

import java.util.Optional;

/**
 * Paged dossier lookup parameters. Offset and limit are the values this interface can change.
 */
public interface DossierQuery {

    TreeStatePath getTreeStatePath();

    Keyword getKeyword();

    long getOffset();

    long getLimit();

    /**
     * Optional marks a possibly missing identifier; no other getter here uses such a wrapper.
     */
    Optional<Identifier> getIdentifier();

    OrderByDirection getDirection();

    PropertyFilter getPropertyFilter();

    DossierFilter getDossierFilter();

    void setOffset(long newOffset);

    void setLimit(long newLimit);
}
