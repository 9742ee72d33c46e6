/*
 * Jackson TypeReference subclass fixing GetCategories200Response as a runtime-visible conversion
 * target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;

class GetCategories200ResponseTypeReference
        extends TypeReference<GetCategories200Response> {
}
