/*
 * Dossier query that can also resolve a target graph Edge.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.model.graph.Edge;

public interface DossierEntry extends DossierQuery {

    Edge getTargetRelation();
}
