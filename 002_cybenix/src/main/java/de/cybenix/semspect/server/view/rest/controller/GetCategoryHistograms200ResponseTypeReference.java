/*
 * Jackson TypeReference subclass fixing GetCategoryHistograms200Response as a runtime-visible
 * target type for conversion.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;

class GetCategoryHistograms200ResponseTypeReference
        extends TypeReference<GetCategoryHistograms200Response>
{
}
