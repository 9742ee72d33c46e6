/*
 * Concrete Jackson TypeReference subclass whose type argument tells converters to produce
 * GetRelationDetails200Response.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;

class RelationDetailsResponseTypeRef extends TypeReference<GetRelationDetails200Response> {

}
