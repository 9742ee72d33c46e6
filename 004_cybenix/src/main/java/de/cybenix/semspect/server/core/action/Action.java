/*
 * Contract for a server action whose execute call returns a DataTransferObject.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public interface Action<T extends DataTransferObject> {
    DataTransferObject execute();
}
