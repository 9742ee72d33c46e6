/*
 * Jackson TypeReference subclass fixing InfoResponse as a runtime-visible conversion target type.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.view.rest.model.InfoResponse;

class InfoResponseTypeReference
        extends TypeReference<InfoResponse> {
}
