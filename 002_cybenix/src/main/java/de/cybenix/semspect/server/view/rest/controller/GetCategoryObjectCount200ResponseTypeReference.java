/*
 * Jackson TypeReference subclass fixing GetCategoryObjectCount200Response as a runtime-visible
 * target type for conversion.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;

class GetCategoryObjectCount200ResponseTypeReference
        extends TypeReference<GetCategoryObjectCount200Response> {
}
