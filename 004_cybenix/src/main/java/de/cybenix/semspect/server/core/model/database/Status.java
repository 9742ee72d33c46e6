/*
 * Enum of the two status values READY and OFFLINE, exchanged as a transfer object.
 */
package de.cybenix.semspect.server.core.model.database;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum Status implements DataTransferObject {
    READY, OFFLINE
}
