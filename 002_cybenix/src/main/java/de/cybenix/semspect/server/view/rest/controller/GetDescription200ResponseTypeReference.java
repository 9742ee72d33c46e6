/*
 * Jackson TypeReference subclass fixing GetDescription200Response as a runtime-visible conversion
 * target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;

class GetDescription200ResponseTypeReference
        extends TypeReference<GetDescription200Response> {
}
