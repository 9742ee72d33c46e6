/*
 * Pins EmptyResponse as a Jackson TypeReference target through a concrete subclass.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.EmptyResponse;

class EmptyResponseTypeRef extends TypeReference<EmptyResponse> {

}
