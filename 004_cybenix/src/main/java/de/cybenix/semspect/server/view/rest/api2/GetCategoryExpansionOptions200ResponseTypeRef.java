/*
 * Names GetCategoryExpansionOptions200Response as a Jackson TypeReference; the empty subclass is
 * what keeps this type argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;

class GetCategoryExpansionOptions200ResponseTypeRef extends TypeReference<GetCategoryExpansionOptions200Response> {
}
