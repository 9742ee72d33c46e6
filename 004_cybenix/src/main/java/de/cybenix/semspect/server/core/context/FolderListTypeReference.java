/*
 * Captures the full generic type DTOWithFormatVersion<MapDTO<ListDTO<FolderDTO>>> as a Jackson
 * TypeReference, so deserialization keeps the nested type arguments that erasure would otherwise
 * drop.
 */
package de.cybenix.semspect.server.core.context;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

class FolderListTypeReference
    extends TypeReference<DTOWithFormatVersion<MapDTO<ListDTO<FolderDTO>>>> {}
