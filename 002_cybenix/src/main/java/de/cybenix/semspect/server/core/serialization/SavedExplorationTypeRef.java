package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

/**
 * Class which is used to transform generic
 * saved exploration object.
 */
class SavedExplorationTypeRef extends TypeReference<SavedExplorationDTO> {
}
