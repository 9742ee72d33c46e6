/*
 * Jackson TypeReference subclass fixing InitResponse as a runtime-visible conversion target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.InitResponse;

class InitResponseTypeReference
        extends TypeReference<InitResponse> {
}
