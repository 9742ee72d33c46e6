/*
 * Jackson TypeReference subclass fixing GetObjectDossier200Response as a runtime-visible target
 * type for conversion.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;

class GetObjectDossier200ResponseTypeReference
        extends TypeReference<GetObjectDossier200Response> {
}
