/*
 * Names GetCategoryObjectCount200Response as a Jackson TypeReference; the empty subclass is what
 * keeps this type argument at runtime.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;

class GetCategoryObjectCount200ResponseTypeRef extends TypeReference<GetCategoryObjectCount200Response> {
}
