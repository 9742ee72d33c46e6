/*
 * Names the core RenderedIdentifierPayloadDTO as a Jackson TypeReference; the empty subclass keeps
 * the type argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.RenderedIdentifierPayloadDTO;

class RenderedIdentifierPayloadDTOTypeRef
    extends TypeReference<RenderedIdentifierPayloadDTO> {}
