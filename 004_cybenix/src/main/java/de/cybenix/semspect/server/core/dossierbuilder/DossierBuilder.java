package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Provider;

/**
 * Builds the dossier definitions of the relations: one view of their columns per relation.
 */
public interface DossierBuilder extends Provider<DossierViewService> {
}
