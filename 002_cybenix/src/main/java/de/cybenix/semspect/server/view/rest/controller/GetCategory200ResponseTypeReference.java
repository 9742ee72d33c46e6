/*
 * Jackson TypeReference subclass fixing GetCategory200Response as a runtime-visible conversion
 * target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;

class GetCategory200ResponseTypeReference
        extends TypeReference<GetCategory200Response> {
}
