/*
 * Concrete Jackson TypeReference subclass naming Reload200Response as the conversion target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.Reload200Response;

class ReloadResponseTypeRef extends TypeReference<Reload200Response> {

}
