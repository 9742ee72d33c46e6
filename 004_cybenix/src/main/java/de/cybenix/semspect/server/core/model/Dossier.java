/*
 * A DossierProperty that also carries an IdSet definition and takes part in visitor dispatch.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;

public interface Dossier extends DossierProperty, Visitable {

   IdSet getDefinition();

   @Override
   default <T> T accept(final DossierPropertyVisitor<T> dossierPropertyVisitor) {
      return dossierPropertyVisitor.visitModel(this);
   }
}
