/*
 * Getter type whose result is a DossierResult over some DossierData subtype.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.DossierData;

public interface DossierAction<T extends DossierData> extends Getter<DossierResult<T>>{

}
