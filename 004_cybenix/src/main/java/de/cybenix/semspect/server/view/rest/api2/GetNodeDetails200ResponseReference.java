/*
 * Type token letting Jackson target GetNodeDetails200Response; held in
 * ResponseHelpers.nodeDetailsReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;

class GetNodeDetails200ResponseReference extends TypeReference<GetNodeDetails200Response> {
}
