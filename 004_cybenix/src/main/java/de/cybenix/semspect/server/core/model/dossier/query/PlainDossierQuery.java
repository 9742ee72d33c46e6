/*
 * Marker subtype of DossierQuery that adds no methods and is implemented by ConcreteDossierQuery.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

public interface PlainDossierQuery extends DossierQuery {
}
