/*
 * Jackson TypeReference for GetPaths200Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;

class GetPaths200ResponseTypeRef extends TypeReference<GetPaths200Response> {
}
