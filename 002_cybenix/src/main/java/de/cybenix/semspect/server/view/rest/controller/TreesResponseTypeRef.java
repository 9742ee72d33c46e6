/*
 * Concrete Jackson TypeReference subclass naming GetTrees200Response as the conversion target
 * type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;

class TreesResponseTypeRef extends TypeReference<GetTrees200Response> {

}
