/*
 * Jackson TypeReference for GetQuery200Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;

class GetQuery200ResponseTypeRef extends TypeReference<GetQuery200Response> {
}
