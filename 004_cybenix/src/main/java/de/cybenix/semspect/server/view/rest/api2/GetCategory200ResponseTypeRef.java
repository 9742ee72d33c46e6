/*
 * Jackson TypeReference for GetCategory200Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;

class GetCategory200ResponseTypeRef extends TypeReference<GetCategory200Response> {
}
