/*
 * Base action type for results carrying no data, typed as DataTransferObject$Empty.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;

public interface EmptyAction
        extends Action<DataTransferObject$Empty> {
}
