/*
 * Names DeletePath200Response as a Jackson TypeReference; subclassing keeps the type argument at
 * runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.DeletePath200Response;

class DeletePath200ResponseTypeRef extends TypeReference<DeletePath200Response> {
}
