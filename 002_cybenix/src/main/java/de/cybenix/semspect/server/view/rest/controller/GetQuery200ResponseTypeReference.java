/*
 * Jackson TypeReference subclass fixing GetQuery200Response as a runtime-visible conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;

class GetQuery200ResponseTypeReference
        extends TypeReference<GetQuery200Response> {
}
