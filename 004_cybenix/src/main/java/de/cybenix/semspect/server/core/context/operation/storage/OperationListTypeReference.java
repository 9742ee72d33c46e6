/*
 * Captures the full generic type DTOWithFormatVersion<ListDTO<OperationDTO>> as a Jackson type
 * reference, so the operations file codec can deserialize it despite type erasure.
 */
package de.cybenix.semspect.server.core.context.operation.storage;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;

class OperationListTypeReference extends TypeReference<DTOWithFormatVersion<ListDTO<OperationDTO>>> {
}
