/*
 * Gives Jackson the full generic type of a format-versioned map of saved exploration lists.
 * ServerContextImpl passes it to StoreFactory.createCodec for the saved exploration file store.
 */
package de.cybenix.semspect.server.core.context;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

class SavedExplorationTypeRef extends TypeReference<DTOWithFormatVersion<MapDTO<ListDTO<SavedExplorationDTO>>>> {

}
