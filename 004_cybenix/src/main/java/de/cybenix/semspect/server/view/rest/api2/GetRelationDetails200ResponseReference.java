/*
 * Type token letting Jackson target GetRelationDetails200Response; held in
 * ResponseHelpers.relationDetailsReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;

class GetRelationDetails200ResponseReference extends TypeReference<GetRelationDetails200Response> {
}
