/*
 * Jackson TypeReference for GetTrees200Response; the empty subclass body records the type
 * argument.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;

class GetTrees200ResponseTypeRef extends TypeReference<GetTrees200Response> {
}
