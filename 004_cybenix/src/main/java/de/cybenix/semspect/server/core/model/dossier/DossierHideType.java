/*
 * Two hide options as constants, typed as DataTransferObject so they can be passed wherever one is
 * expected.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum DossierHideType implements DataTransferObject {
    NONE, HIDE_IN_NODE_DETAILS
}
