/*
 * Captures the format-versioned map of saved exploration lists as a Jackson TypeReference, keeping
 * generic element types for deserialization.
 */
package de.cybenix.semspect.server.core.instance;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

class SavedExplorationTypeRef extends TypeReference<DTOWithFormatVersion<MapDTO<ListDTO<SavedExplorationDTO>>>> {
}
