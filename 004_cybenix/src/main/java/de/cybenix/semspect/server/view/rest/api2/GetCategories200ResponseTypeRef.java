/*
 * Jackson TypeReference for GetCategories200Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;

class GetCategories200ResponseTypeRef extends TypeReference<GetCategories200Response> {
}
