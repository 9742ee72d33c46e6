/*
 * Jackson TypeReference subclass that fixes GetCategoryExpansionOptions200Response as a
 * runtime-visible target type for conversion.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;

class GetCategoryExpansionOptions200ResponseTypeReference
        extends TypeReference<GetCategoryExpansionOptions200Response> {
}
