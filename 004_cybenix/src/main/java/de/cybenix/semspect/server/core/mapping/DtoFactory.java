/*
 * Supplies a data transfer object without any input and carries the filter marker type.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public interface DtoFactory<O extends DataTransferObject> extends FilterMarker
{
    O toDto();
}
