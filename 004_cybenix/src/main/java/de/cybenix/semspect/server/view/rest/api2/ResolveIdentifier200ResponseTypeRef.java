/*
 * Names ResolveIdentifier200Response as a Jackson TypeReference; the empty subclass keeps the type
 * argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.ResolveIdentifier200Response;

class ResolveIdentifier200ResponseTypeRef
    extends TypeReference<ResolveIdentifier200Response> {}
