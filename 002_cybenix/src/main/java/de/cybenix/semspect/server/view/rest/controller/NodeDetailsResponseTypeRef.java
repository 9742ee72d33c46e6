/*
 * Concrete Jackson TypeReference subclass whose type argument tells converters to produce
 * GetNodeDetails200Response.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;

class NodeDetailsResponseTypeRef extends TypeReference<GetNodeDetails200Response> {

}
