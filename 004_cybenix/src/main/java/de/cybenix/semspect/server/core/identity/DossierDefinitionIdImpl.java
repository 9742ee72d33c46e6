/*
 * Marks a dossier value by its identifier alone. All behaviour comes from AbstractIdImpl, and this
 * class only adds the DossierValueMarker type.
 */
package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;

public class DossierDefinitionIdImpl extends AbstractIdImpl implements DossierValueMarker {

  public DossierDefinitionIdImpl(Identifier identifier) {
    super(identifier);
  }

}
