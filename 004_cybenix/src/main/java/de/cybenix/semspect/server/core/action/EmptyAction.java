package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

/**
 * An action whose only result is the shared empty transfer object.
 */
public interface EmptyAction
        extends Action<DataTransferObject.Empty> {
}
