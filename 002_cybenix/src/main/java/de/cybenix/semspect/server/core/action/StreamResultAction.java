package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.DossierElement;

/**
 * Represents an action that returns a {@link StreamResult}.
 */
public interface StreamResultAction<T extends DossierElement> extends ResultAction<StreamResult<T>> {
}
