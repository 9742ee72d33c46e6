/*
 * Names GetTreeFolders200Response as a Jackson TypeReference; the empty subclass keeps the type
 * argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetTreeFolders200Response;

class GetTreeFolders200ResponseTypeRef extends TypeReference<GetTreeFolders200Response> {
}
