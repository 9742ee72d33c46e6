/*
 * Names GetObjectDossier200Response as a Jackson TypeReference; the empty subclass keeps the type
 * argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;

class GetObjectDossier200ResponseTypeRef extends TypeReference<GetObjectDossier200Response> {
}
