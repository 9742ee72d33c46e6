/*
 * Type token letting Jackson target DeleteUserData200Response; held in
 * ResponseHelpers.deleteUserDataReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.DeleteUserData200Response;

class DeleteUserData200ResponseReference extends TypeReference<DeleteUserData200Response> {
}
