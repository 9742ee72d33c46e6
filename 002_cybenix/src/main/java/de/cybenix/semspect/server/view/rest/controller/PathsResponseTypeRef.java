/*
 * Concrete Jackson TypeReference subclass naming GetPaths200Response as the conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;

class PathsResponseTypeRef extends TypeReference<GetPaths200Response> {

}
